/*
 * Routes a compound button's checked change to a handler picked by kind, passing along the
 * captured target, which must be of the type that branch casts to.
 */
package app.callbacks;

import android.widget.CompoundButton;

import com.dalrato.norviren.activity.MainActivity;
import app.audioeffects.AudioEffectsDialog;
import com.google.android.material.chip.Chip;

public final class CheckedChangeDispatcher implements CompoundButton.OnCheckedChangeListener {
    public final int kind;
    public final Object target;

    /**
     * Takes kind before target, unlike ActivityCheckListener, which takes the activity first.
     */
    public CheckedChangeDispatcher(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (kind) {
            case 0:
                // Kind 0 needs a MainActivity target and makes the same call that
                // ActivityCheckListener makes.
                MainActivity.handleServerSwitch((MainActivity) target, buttonView, isChecked);
                break;
            case 1:
                // Kind 1 needs an AudioEffectsDialog target.
                AudioEffectsDialog.onEnableSwitchToggled((AudioEffectsDialog) target, buttonView, isChecked);
                break;
            default: {
                // Forwards the change to the chip's own checked-change listener, if any.
                CompoundButton.OnCheckedChangeListener listener = null; // Chip keeps its listener private and forwards to it itself
                if (listener != null) {
                    listener.onCheckedChanged(buttonView, isChecked);
                }
                break;
            }
        }
    }
}
