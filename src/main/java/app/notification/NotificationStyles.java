/*
 * Static helpers around the platform Notification.MediaStyle that create one, fill in compact
 * actions and a session token, and attach it to a builder.
 */
package app.notification;

import android.app.Notification;
import android.media.session.MediaSession;
import android.support.v4.media.session.MediaSessionCompat;

public final class NotificationStyles {
    public static Notification.MediaStyle createMediaStyle() {
        return new Notification.MediaStyle();
    }
    public static Notification.MediaStyle buildMediaStyle(final Notification.MediaStyle style, final int[] actions, final MediaSessionCompat.Token token){
        if(actions != null)setCompactActions(style, actions);
        // Each part is applied only when it is given. The compat token is unwrapped with getToken
        // and cast to the platform token type, and the same style instance is returned.
        if(token != null)applyMediaSession(style, (MediaSession.Token) token.getToken());
        return style;
    }
    public static void applyMediaSession(final Notification.MediaStyle mediaStyle, final MediaSession.Token mediaSession){
        mediaStyle.setMediaSession(mediaSession);
    }
    public static void applyStyle(final Notification.Builder builder, final Notification.MediaStyle style){
        builder.setStyle(style);
    }
    public static void setCompactActions(final Notification.MediaStyle style, final int... actions){
        style.setShowActionsInCompactView(actions);
    }
}
