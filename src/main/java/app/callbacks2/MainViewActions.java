/*
 * Consumer whose kind picks one of three UI updates driven by a single flag. Kind 0 keeps an
 * Animatable running or stopped, and kind 1 shows a long toast about whether an entitlement
 * restore found anything. Every other kind sets or clears a MaterialSwitch thumb icon.
 */
package app.callbacks2;

import android.content.Context;
import android.graphics.drawable.Animatable;
import android.widget.Toast;

import app.audioeffects.AudioEffectsDialog;
import com.dalrato.norviren.R;
import com.dalrato.norviren.fragment.MainFragment;
import com.google.android.material.materialswitch.MaterialSwitch;

import java.util.Map;
import java.util.UUID;

public final class MainViewActions implements java.util.function.Consumer {
    public final int kind;
    public final boolean enabled;
    public MainViewActions(int kind, boolean enabled) {
        this.kind = kind;
        this.enabled = enabled;
    }

    public void accept(Object value) {
        int kind = this.kind;
        boolean enabled = this.enabled;
        switch (kind) {
            case 0: {
                Animatable a = (Animatable) value;
                int tagIndex = MainFragment.TAG_INDEX;
                // enabled true means the animation should stop; the isRunning checks keep start
                // from restarting a running animation and stop from being called on a stopped one.
                if (!enabled && !a.isRunning()) {
                    a.start();
                } else if (enabled && a.isRunning()) {
                    a.stop();
                }
                break;
            }
            case 1: {
                // The flag picks the found or not-found message, and the value must be a Context.
                Toast.makeText((Context) value, enabled
                        ? R.string.toast_text_restore_entitlement_found
                        : R.string.toast_text_restore_entitlement_not_found, Toast.LENGTH_LONG).show();
                break;
            }
            default: {
                // Any kind other than 0 and 1 lands here; a checked switch gets the check thumb
                // icon and an unchecked one has its icon cleared.
                MaterialSwitch materialSwitch = (MaterialSwitch) value;
                Map<UUID, Integer> displayNameResIds = AudioEffectsDialog.displayNameResIds;
                if (enabled) {
                    materialSwitch.setThumbIconResource(R.drawable.switch_thumb_check_24);
                } else {
                    materialSwitch.setThumbIconDrawable(null);
                }
                break;
            }
        }
    }

    /**
     * Every branch returns the default andThen, so chaining behaves the same for all kinds.
     */
    public java.util.function.Consumer andThen(java.util.function.Consumer after) {
        int kind = this.kind;
        switch (kind) {
            case 0:
                return java.util.function.Consumer.super.andThen(after);
            case 1:
                return java.util.function.Consumer.super.andThen(after);
            case 2:
                return java.util.function.Consumer.super.andThen(after);
            default:
                return java.util.function.Consumer.super.andThen(after);
        }
    }
}
