package app.callbacks2;

import android.content.Context;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.session.MediaControllerCompat;

import app.callbacks.CallbackRegistry;
import app.callbacks.SwitchFunction2;
import app.controllers.LongPressHandler;
import java.util.Objects;
import java.util.Optional;

/**
 * Tracks one browser callback per registration with the host, and at most one controller callback.
 */
public abstract class MediaBrowserFragment extends DialogHostFragment {
    public ControllerSource host;
    public MediaControllerCompat.a_2 controllerCallback;
    public BrowserCallback browserCallback;

    public void M(Context context) {
        super.M(context);
        // The value from l0() must be a ControllerSource, or this cast fails.
        this.host = (ControllerSource) this.l0();
    }

    public void T() {
        this.N = true;
        // With host cleared, getController returns null until it is set again.
        this.host = null;
    }

    public void Z() {
        try {
            // N is set even if registration throws, because the assignment sits in finally.
            this.browserCallback = new BrowserCallback();
            CallbackRegistry host = this.host;
            Objects.requireNonNull(host);
            host.addCallback(this.browserCallback);
        } finally {
            this.N = true;
        }
    }

    /**
     * Removes the browser callback first, then detaches the controller callback if a controller is
     * still reachable. Clearing the field makes the next registration build a new one.
     */
    public void a0() {
        this.N = true;
        CallbackRegistry host = this.host;
        Objects.requireNonNull(host);
        BrowserCallback callback = this.browserCallback;
        Objects.requireNonNull(callback);
        host.removeCallback(callback);

        this.browserCallback = null;
        if (this.controllerCallback != null) {
            MediaControllerCompat controller = this.getController();
            if (controller != null) {
                controller.h(this.controllerCallback);
            }
            if (this.controllerCallback instanceof LongPressHandler) {
                ((LongPressHandler)this.controllerCallback).release();
            }
            this.controllerCallback = null;
        }
    }

    public abstract MediaControllerCompat.a_2 createControllerCallback();

    /**
     * Reuses the current callback or creates one. It is stored only once a controller exists, so
     * without one it is dropped and created again later.
     */
    public void registerControllerCallback() {
        MediaControllerCompat.a_2 var3 =
                (MediaControllerCompat.a_2) Optional.ofNullable(this.controllerCallback)
                .orElseGet(new SupplierTasks(0
                , this));

        if (var3 == null) {
            return;
        }
        MediaControllerCompat controller = this.getController();
        if (controller == null) {
            return;
        }

        this.controllerCallback = var3;
        controller.f(this.controllerCallback);
    }

    public void refreshController() {
        // Result is discarded.
        this.getController();
    }

    public final MediaControllerCompat getController()
    {
        // Null when host is null.
        return (MediaControllerCompat) Optional.ofNullable(this.host)
                .map(new SwitchFunction2(27))
                .orElse(null);
    }

    public final class BrowserCallback extends MediaBrowserCompat.c_2 {
        public void a() {
            MediaBrowserFragment.this.registerControllerCallback();
        }

        public void b() {
        }

        public void c() {
            MediaBrowserFragment.this.refreshController();
        }
    }
}
