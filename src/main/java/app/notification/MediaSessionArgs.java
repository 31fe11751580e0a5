/*
 * Holds a compat media session token and the compact-view action indices for a notification media
 * style.
 */
package app.notification;

import android.support.v4.media.session.MediaSessionCompat;

import androidx.core.app.NotificationCompat;

public final class MediaSessionArgs extends NotificationCompat.Style {
    public MediaSessionCompat.Token token;
    public int[] actions = null;
}
