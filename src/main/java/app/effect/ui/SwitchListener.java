/*
 * Switch listener that forwards each change for its owner to
 * AudioEffectFragment.handleSwitchChange.
 */
package app.effect.ui;

import android.widget.CompoundButton;

public final class SwitchListener implements CompoundButton.OnCheckedChangeListener {

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
        switch (kind) {
            case 0: {
                AudioEffectFragment.handleSwitchChange(owner, compoundButton, checked);
                break;
            }
            default: {
                AudioEffectFragment.handleSwitchChange(owner, compoundButton, checked);
                break;
            }
        }
    }

    /**
     * Kind 0 is set in onViewCreated and kind 1 when updateSwitch fails; both lead to the same
     * call.
     */
    public final int kind;
    public final AudioEffectFragment owner;

    public SwitchListener(AudioEffectFragment owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }
}
