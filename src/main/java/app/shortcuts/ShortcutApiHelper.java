/*
 * Thin static wrappers over the platform ShortcutInfo, ShortcutInfo.Builder, InputContentInfo and
 * EditorInfo APIs. ShortcutPublisher uses newBuilder and noOpPreApi30 when it builds shortcuts.
 */
package app.shortcuts;

import android.content.ClipDescription;
import android.content.Context;
import android.content.pm.ShortcutInfo;
import android.net.Uri;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputContentInfo;

public final class ShortcutApiHelper {
    /**
     * Like the other void check and get methods below, this calls one ShortcutInfo accessor and
     * returns nothing, so its only visible effect is a NullPointerException when the argument is
     * null.
     */
    public static void checkDeclaredInManifest(ShortcutInfo shortcutInfo) {
        shortcutInfo.isDeclaredInManifest();
    }

    public static void checkDynamic(ShortcutInfo shortcutInfo) {
        shortcutInfo.isDynamic();
    }

    public static void checkEnabled(ShortcutInfo shortcutInfo) {
        shortcutInfo.isEnabled();
    }

    public static void checkImmutable(ShortcutInfo shortcutInfo) {
        shortcutInfo.isImmutable();
    }

    public static void checkKeyFieldsOnly(ShortcutInfo shortcutInfo) {
        shortcutInfo.hasKeyFieldsOnly();
    }

    public static void checkPinned(ShortcutInfo shortcutInfo) {
        shortcutInfo.isPinned();
    }

    /**
     * Passes the content Uri, its description and the second Uri straight to the platform
     * InputContentInfo constructor.
     */
    public static InputContentInfo createInputContent(Uri uri, ClipDescription clipDescription, Uri uri2) {
        return new InputContentInfo(uri, clipDescription, uri2);
    }

    public static void getLastChangedTime(ShortcutInfo shortcutInfo) {
        shortcutInfo.getLastChangedTimestamp();
    }

    public static void getPackage(ShortcutInfo shortcutInfo) {
        shortcutInfo.getPackage();
    }

    public static void getUserHandle(ShortcutInfo shortcutInfo) {
        shortcutInfo.getUserHandle();
    }

    /**
     * Returns a platform builder for the given id; pushShortcuts chains label, intents and the
     * other fields onto it.
     */
    public static ShortcutInfo.Builder newBuilder(Context context, String str) {
        return new ShortcutInfo.Builder(context, str);
    }

    /**
     * Empty body; calling it has no effect.
     */
    public static void noOpPreApi25() {
    }

    public static void noOpPreApi30() {
    }

    public static void setContentMimeTypes(EditorInfo editorInfo, String[] strArr) {
        // Stores the array reference itself, so later changes the caller makes to the array are
        // visible through editorInfo.
        editorInfo.contentMimeTypes = strArr;
    }
}
