package app.callbacks;

import android.content.SharedPreferences;

import com.dalrato.norviren.service.RaopMediaBrowserService;
import com.dalrato.norviren.service.RaopServer;

import app.prefs.PreferenceStore;

/**
 * Consumers bound to one target; kind picks what the value does to it. Kind 15 is the service's
 * "set user latency" command, the same body as DispatchConsumer kind 23.
 */
public final class CallbackConsumers implements java.util.function.Consumer {
    public final int kind;
    public final Object target;

    public CallbackConsumers(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void accept(Object obj) {
        switch (kind) {
            case 15: {
                Double latency = (Double) obj;
                RaopMediaBrowserService service = ((RaopMediaBrowserService.SessionCallback) target).service;
                RaopServer server = service.server;
                // Written under the server's lock, as the server reads it.
                synchronized (server) {
                    server.userLatency = latency;
                }
                // Stored as a float, so the persisted latency can lose precision.
                SharedPreferences.Editor editor = PreferenceStore.fromContext(service).prefs.edit();
                editor.putFloat(PreferenceStore.PreferenceKey.USER_LATENCY_SECONDS.keyName, latency.floatValue());
                editor.apply();
                return;
            }
            default:
                throw new IllegalStateException();
        }
    }
}
