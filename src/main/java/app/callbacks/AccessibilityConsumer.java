/*
 * Prepares a TextView given to accept(): it sets or clears the view's click handler according to
 * enabled, then applies an accessibility importance read from Config.
 */
package app.callbacks;

import android.view.View;
import android.widget.TextView;

import com.dalrato.norviren.activity.MainActivity;

import audio.AudioCapabilities;
import config.Config;
import config.ConfigKey;

import java.util.function.Consumer;

public final class AccessibilityConsumer implements Consumer {
    public final MainActivity activity;
    public final boolean enabled;

    public AccessibilityConsumer(MainActivity activity, boolean enabled) {
        this.activity = activity;
        this.enabled = enabled;
    }

    /**
     * When enabled is true any click listener is removed; when it is false, a ClickHandler bound
     * to the activity is attached. The argument must be a TextView.
     */
    @Override
    public void accept(Object t) {
        ((TextView) t).setOnClickListener(
                enabled ? null : new ClickHandler(0, activity));
        // A stored 0 maps to IMPORTANT_FOR_ACCESSIBILITY_AUTO. Any other value is narrowed to int
        // and applied as it is.
        final long value = Config.getLong(
                ConfigKey.MAIN_TOOLBAR_TEXT_IMPORTANT_FOR_ACCESSIBILITY_VALUE,
                AudioCapabilities.getInstance());
        ((TextView) t).setImportantForAccessibility(
                value != 0L ? (int) value : View.IMPORTANT_FOR_ACCESSIBILITY_AUTO);
    }
}
