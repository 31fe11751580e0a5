/*
 * Runs a wrapped task as a cancellable Netty channel future and completes the future with success
 * or with whatever the task throws.
 */
package app.task;

import org.jboss.netty.channel.Channel;
import org.jboss.netty.channel.DefaultChannelFuture;

public final class GuardedRunnable extends DefaultChannelFuture implements Runnable {

    public final Runnable runnable;

    public GuardedRunnable(Channel observer, Runnable runnable) {
        super(observer, true);
        this.runnable = runnable;
    }

    @Override
    public final void run() {
        // A cancelled future skips the task entirely.
        synchronized (this) {
            if (isCancelled()) {
                return;
            }
        }

        try {
            runnable.run();

            // Reached only when the task returns normally.
            setSuccess();
        } catch (Throwable t) {
            setFailure(t);
        }
    }
}
