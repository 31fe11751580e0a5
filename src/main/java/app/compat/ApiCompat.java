/*
 * Wraps single Android framework constructors, setters and calls in static methods, so callers
 * reach these APIs through one class. Several notification setters take only the builder and apply
 * a fixed value, so the caller cannot choose it. The methods keep no state and do not depend on
 * one another, so any call order works.
 */
package app.compat;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.AdaptiveIconDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioFocusRequest;
import android.media.MediaMuxer;
import android.os.StrictMode;

import java.io.FileDescriptor;
import java.io.IOException;

public final class ApiCompat {

    public static AdaptiveIconDrawable createAdaptiveIconDrawable(Drawable background, Drawable foreground) {
        return new AdaptiveIconDrawable(background, foreground);
    }

    public static AudioFocusRequest.Builder createAudioFocusRequestBuilder(int focusGain) {
        return new AudioFocusRequest.Builder(focusGain);
    }

    /**
     * Every channel made here gets NotificationManager.IMPORTANCE_LOW. A caller needing another
     * importance must change it on the returned channel before registering it.
     */
    public static NotificationChannel createNotificationChannel(String id, CharSequence name) {
        return new NotificationChannel(id, name, NotificationManager.IMPORTANCE_LOW);
    }

    public static Notification.Builder createNotificationBuilder(Context context, String channelId) {
        return new Notification.Builder(context, channelId);
    }

    public static Typeface.Builder createTypefaceBuilder(FileDescriptor stream) {
        return new Typeface.Builder(stream);
    }

    /**
     * Any IOException from the MediaMuxer constructor reaches the caller unchanged.
     */
    public static MediaMuxer createMediaMuxer(FileDescriptor path, int format) throws IOException {
        return new MediaMuxer(path, format);
    }

    /**
     * Writes the field straight into the given Configuration, so the caller's object is changed in
     * place.
     */
    public static void setColorMode(Configuration conf, int mode) {
        conf.colorMode = mode;
    }

    public static Notification.Builder setBadgeIconType(Notification.Builder builder) {
        return builder.setBadgeIconType(Notification.BADGE_ICON_NONE);
    }

    /**
     * Always passes null, so the shortcut id is cleared; setSettingsText below does the same for
     * the settings text.
     */
    public static Notification.Builder setShortcutId(Notification.Builder builder) {
        return builder.setShortcutId(null);
    }

    /**
     * A timeout of 0L is passed on every call.
     */
    public static Notification.Builder setTimeoutAfter(Notification.Builder builder) {
        return builder.setTimeoutAfter(0L);
    }

    public static Notification.Builder setSettingsText(Notification.Builder builder) {
        return builder.setSettingsText(null);
    }

    public static void setGroupAlertBehavior(Notification.Builder builder) {
        builder.setGroupAlertBehavior(Notification.GROUP_ALERT_ALL);
    }

    public static void clipOutRect(Canvas canvas, RectF rect) {
        canvas.clipOutRect(rect);
    }

    public static void detectUnbufferedIo(StrictMode.ThreadPolicy.Builder builder) {
        builder.detectUnbufferedIo();
    }

    /**
     * Passes the flags value 2 as the third argument of registerReceiver; the receiver must be a
     * SavePresetDialog.
     */
    public static void registerReceiverExported(Context context, SavePresetDialog receiver, IntentFilter filter) {
        context.registerReceiver(receiver, filter, 2);
    }

    // The following methods intentionally do nothing.
    public static void noOp() {}

    public static void doNothing() {}

    public static void skip() {}

    public static void ignore() {}
}
