package app.runnables;

import com.dalrato.norviren.service.DacpClient;

/**
 * Kind 7: a discovery start failed, so the listener no longer counts as discovering.
 */
public final class ListenerRunnables implements Runnable {
    public final int kind;
    public final Object target;

    public ListenerRunnables(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void run() {
        ((DacpClient.ServiceDiscoveryListener) target).discovering = false;
    }
}
