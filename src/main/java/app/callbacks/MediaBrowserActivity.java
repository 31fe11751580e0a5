/*
 * Base activity that binds to RaopMediaBrowserService through MediaBrowserCompat and relays
 * connection events to registered callbacks. The browser is created in onCreate, connected in
 * onStart, disconnected in onStop and dropped in onDestroy. On connection it builds a session
 * controller from the browser's token and publishes it both as the compat controller on the window
 * and as the framework controller, then notifies callbacks. On failure it clears both controllers
 * before notifying.
 */
package app.callbacks;

import android.content.ComponentName;
import android.media.session.MediaController;
import android.media.session.MediaSession;
import android.os.Bundle;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.session.MediaControllerCompat;

import com.dalrato.norviren.R;
import com.dalrato.norviren.service.RaopMediaBrowserService;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.Optional;

import java.util.concurrent.CopyOnWriteArrayList;

import app.callbacks2.ControllerSource;

public abstract class MediaBrowserActivity extends ThemedActivity implements ControllerSource {

    public MediaBrowserCompat mediaBrowser;

    /**
     * Copy-on-write list lets callbacks register or unregister while a dispatch loop is running,
     * since each loop walks a snapshot.
     */
    public final CopyOnWriteArrayList<MediaBrowserCompat.ConnectionCallback> callbacks = new CopyOnWriteArrayList<>();
    
    public void notifyConnected() {
        if (mediaBrowser != null) {
            MediaControllerCompat controller;
            // If building the controller throws, the error is recorded with Crashlytics and the
            // method returns before any callback is told about the connection.
            try {
                controller = new MediaControllerCompat(this, mediaBrowser.getSessionToken());
            } catch (Exception e) {
                FirebaseCrashlytics.getInstance().recordException(e);
                return;
            }
            attachMediaController(controller);
        }

        // This loop also runs when mediaBrowser is null, in which case no controller is attached
        // first.
        for (MediaBrowserCompat.ConnectionCallback callback : callbacks)
            callback.onConnected();
    }

    public void attachMediaController(final MediaControllerCompat mediaController) {
        // The compat controller is stored under this decor view tag, which
        // MediaControllerCompat.getMediaController reads back in getMediaControllerCompat; passing
        // null clears both controllers.
        getWindow().getDecorView().setTag(R.id.media_controller_compat_view_tag, mediaController);
        setMediaController(mediaController != null
                ? new MediaController(this, (MediaSession.Token) mediaController.getSessionToken().getToken())
                : null);
    }

    @Override
    public final MediaControllerCompat getMediaControllerCompat() {
        return MediaControllerCompat.getMediaController(this);
    }

    @Override
    public final boolean addCallback(MediaBrowserCompat.ConnectionCallback callback) {
        // addIfAbsent drops duplicates, so a callback registered twice is called once per event
        // and a single remove unregisters it.
        return this.callbacks.addIfAbsent(callback);
    }

    @Override
    public final boolean removeCallback(MediaBrowserCompat.ConnectionCallback callback) {
        return this.callbacks.remove(callback);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Root hints are null; this anonymous callback is the only listener the browser itself
        // holds, and it fans events out to the registered list.
        mediaBrowser = new MediaBrowserCompat(this, new ComponentName(this, RaopMediaBrowserService.class), new MediaBrowserCompat.ConnectionCallback() {
            @Override
            public void onConnected() {
                notifyConnected();
            }

            @Override
            public void onConnectionSuspended() { 
                for (MediaBrowserCompat.ConnectionCallback callback : callbacks)
                    callback.onConnectionSuspended();
            }

            @Override
            public void onConnectionFailed() {
                attachMediaController(null);
                
                for (MediaBrowserCompat.ConnectionCallback callback : callbacks)
                    callback.onConnectionFailed();                
            }
        }, null);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mediaBrowser = null;
    }

    @Override
    public void onStart() {
        super.onStart();
        if (mediaBrowser != null) {
            mediaBrowser.isConnected();
            mediaBrowser.connect();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        
        // The Optional guard skips disconnect when the browser has already been released.
        Optional.ofNullable(mediaBrowser).ifPresent(MediaBrowserCompat::disconnect);
    }
}
