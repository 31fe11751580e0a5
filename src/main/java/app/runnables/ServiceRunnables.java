package app.runnables;

import android.content.Intent;

import androidx.core.content.ContextCompat;

import com.dalrato.norviren.service.RaopMediaBrowserService;

import java.util.Optional;

import app.media.ServiceActions;

/**
 * Kind 2 starts the service in the foreground with its notification (target is the service, value
 * the start intent). Kind 4 runs the wrapped runnable (value) for a listener (target).
 */
public final class ServiceRunnables implements Runnable {
    public final Object target;
    public final int kind;
    public final Object value;

    public ServiceRunnables(Object target, int kind, Object value) {
        this.target = target;
        this.kind = kind;
        this.value = value;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 2: {
                RaopMediaBrowserService service = (RaopMediaBrowserService) target;
                // From API 31 both calls may throw ForegroundServiceStartNotAllowedException; the
                // caller handles it.
                ContextCompat.startForegroundService(service, (Intent) value);
                Optional.ofNullable(service.buildNotification()).ifPresent(new ServiceActions(service, 9));
                return;
            }
            default:
                ((Runnable) value).run();
        }
    }
}
