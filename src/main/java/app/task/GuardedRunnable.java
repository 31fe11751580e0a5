package app.task;

import o9.c0_2;
import o9.c_2;

public final class GuardedRunnable extends c0_2 implements Runnable {

    public final Runnable runnable;

    public GuardedRunnable(c_2 observer, Runnable runnable) {
        super(observer);
        this.runnable = runnable;
    }

    /**
     * Skips the runnable if h() is true, checked under this object's lock. c() runs only after a
     * normal return. Any Throwable goes to g().
     */
    @Override
    public final void run() {
        synchronized (this) {
            if (h()) {
                return;
            }
        }

        try {
            runnable.run();

            c();
        } catch (Throwable t) {
            g(t);
        }
    }
}
