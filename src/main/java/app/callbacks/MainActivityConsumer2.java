/*
 * Consumer whose kind picks one of four actions against the main activity: passing an Intent to
 * handleIntent, opening a Uri, syncing a playback switch with the media session, or recording that
 * the privacy settings dialog was shown. The accepted object must be the type its kind expects, or
 * the cast fails.
 */
package app.callbacks;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.support.v4.media.session.MediaControllerCompat;

import com.dalrato.norviren.activity.MainActivity;
import com.google.android.material.materialswitch.MaterialSwitch;

import java.util.Optional;

import java.util.function.Consumer;

import intents.UriLauncher;
import app.ui.tint.MaterialSwitchTints;

public final class MainActivityConsumer2 implements Consumer {
    public final int kind;

    public final MainActivity activity;

    public MainActivityConsumer2(MainActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void accept(Object o) {
        switch (this.kind) {
            case 0 -> activity.handleIntent((Intent) o);
            case 1 -> {
                final Uri uri = (Uri) o;
                try {
                    // A device with no app for the Uri throws ActivityNotFoundException, which is
                    // ignored, so the request simply does nothing.
                    UriLauncher.open(activity, uri);
                } catch (ActivityNotFoundException e) {

                }
            }
            case 2 -> {
                final MaterialSwitch switchView = (MaterialSwitch) o;
                // The enabled state is mapped from the session's controller through three function
                // steps; with no controller, or when any step yields null, the switch is enabled.
                switchView.setEnabled((Boolean) Optional.ofNullable(MediaControllerCompat.getMediaController(activity))
                        .map(new SwitchFunction2(10))
                        .map(new IndexedFunction(7))
                        .map(new SwitchFunction2(11))
                        .orElse(Boolean.TRUE));

                // Detaching the listener first keeps setChecked from firing the checked-change
                // dispatcher for a change the user did not make; the finally block reattaches it
                // even if the update throws.
                switchView.setOnCheckedChangeListener(null);
                try {
                    switchView.setChecked(activity.isPlaying());
                    activity.updateSwitch(switchView);
                } finally {
                    switchView.setOnCheckedChangeListener(new CheckedChangeDispatcher(0, activity));
                }

                MaterialSwitchTints.applyTints(switchView, activity.getSettings(), activity.settingsListener);
            }
            default -> {
                final SharedPreferences sharedPreferences = (SharedPreferences) o;
                // apply writes to disk asynchronously; invalidateOptionsMenu then makes the
                // activity rebuild its options menu after the flag is set.
                sharedPreferences.edit().putBoolean("PRIVACY_SETTINGS_DIALOG_SHOWN", true).apply();
                activity.invalidateOptionsMenu();
            }
        }
    }

    @Override
    public final Consumer andThen(Consumer consumer) {
        // Every kind delegates to the default composition, which runs this action and then the
        // given one.
        switch(this.kind) {
            case 0 -> {
                return Consumer.super.andThen(consumer);
            }
            case 1 -> {
                return Consumer.super.andThen(consumer);
            }
            case 2 -> {
                return Consumer.super.andThen(consumer);
            }
            default -> {
                return Consumer.super.andThen(consumer);
            }
        }
    }
}
