/*
 * Declares adding and removing media browser connection callbacks, each returning a boolean
 * outcome.
 */
package app.callbacks;

import android.support.v4.media.MediaBrowserCompat;

public interface CallbackRegistry<T> {
    public abstract boolean addCallback(MediaBrowserCompat.ConnectionCallback callback);
    public abstract boolean removeCallback(MediaBrowserCompat.ConnectionCallback callback);
}
