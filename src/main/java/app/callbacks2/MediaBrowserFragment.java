/*
 * Base fragment that ties a media controller callback to the host activity's browser connection.
 * onAttach takes the activity as the ControllerSource, and onStart registers a BrowserCallback
 * with it. When the connection reports onConnected, the subclass's controller callback is created
 * if needed and registered with the current controller. onStop undoes both registrations, releases
 * a LongPressHandler callback and clears the fields, and onDetach drops the host.
 */
package app.callbacks2;

import android.content.Context;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.session.MediaControllerCompat;

import app.callbacks.CallbackRegistry;
import app.callbacks.SwitchFunction2;
import app.controllers.LongPressHandler;
import java.util.Objects;
import java.util.Optional;

public abstract class MediaBrowserFragment extends DialogHostFragment {
    public ControllerSource host;
    public MediaControllerCompat.Callback controllerCallback;
    public BrowserCallback browserCallback;

    public void onAttach(Context context) {
        super.onAttach(context);
        // The activity must implement ControllerSource or this cast throws.
        this.host = (ControllerSource) this.requireActivity();
    }

    public void onDetach() {
        super.onDetach();
        this.host = null;
    }

    public void onStart() {
        try {
            this.browserCallback = new BrowserCallback();
            CallbackRegistry host = this.host;
            Objects.requireNonNull(host);
            host.addCallback(this.browserCallback);
        } finally {
            // super.onStart sits in finally so it runs even when registration throws, such as with
            // a null host.
            super.onStart();
        }
    }

    public void onStop() {
        super.onStop();
        CallbackRegistry host = this.host;
        Objects.requireNonNull(host);
        BrowserCallback callback = this.browserCallback;
        Objects.requireNonNull(callback);
        host.removeCallback(callback);

        // Clearing the field means each onStart builds a fresh BrowserCallback.
        this.browserCallback = null;
        if (this.controllerCallback != null) {
            MediaControllerCompat controller = this.getController();
            if (controller != null) {
                controller.unregisterCallback(this.controllerCallback);
            }
            // A LongPressHandler callback is also released after being unregistered, before the
            // reference is dropped.
            if (this.controllerCallback instanceof LongPressHandler) {
                ((LongPressHandler)this.controllerCallback).release();
            }
            this.controllerCallback = null;
        }
    }

    public abstract MediaControllerCompat.Callback createControllerCallback();

    public void registerControllerCallback() {
        // Reuses the stored callback; only when none is stored is createControllerCallback called,
        // through SupplierTasks(0).
        MediaControllerCompat.Callback var3 =
                (MediaControllerCompat.Callback) Optional.ofNullable(this.controllerCallback)
                .orElseGet(new SupplierTasks(0
                , this));

        if (var3 == null) {
            return;
        }
        // Without a controller the callback is neither stored nor registered, so a newly created
        // one is discarded and created again on the next connect.
        MediaControllerCompat controller = this.getController();
        if (controller == null) {
            return;
        }

        this.controllerCallback = var3;
        controller.registerCallback(this.controllerCallback);
    }

    public void refreshController() {
        // The controller is looked up and the result is discarded.
        this.getController();
    }

    public final MediaControllerCompat getController()
    {
        // Returns null while no host is attached or when the host yields no controller.
        return (MediaControllerCompat) Optional.ofNullable(this.host)
                .map(new SwitchFunction2(27))
                .orElse(null);
    }

    public final class BrowserCallback extends MediaBrowserCompat.ConnectionCallback {
        public void onConnected() {
            MediaBrowserFragment.this.registerControllerCallback();
        }

        public void onConnectionSuspended() {
        }

        public void onConnectionFailed() {
            MediaBrowserFragment.this.refreshController();
        }
    }
}
