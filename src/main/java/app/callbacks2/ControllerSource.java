/*
 * Combines access to a MediaControllerCompat with registration of MediaBrowserCompat connection
 * callbacks through CallbackRegistry.
 */
package app.callbacks2;

import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.session.MediaControllerCompat;

import app.callbacks.CallbackRegistry;

public interface ControllerSource extends CallbackRegistry<MediaBrowserCompat.ConnectionCallback> {
    MediaControllerCompat getMediaControllerCompat();
}
