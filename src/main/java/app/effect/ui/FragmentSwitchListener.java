/*
 * Switch listener shared by two fragments, with behaviour chosen by kind. Kind 0 forwards to
 * AudioEffectFragment.handleSwitchChange. Any other kind treats the fragment as a
 * UserLatencyDialogFragment, refreshes its views and, if its listener is set, passes along the
 * checked state.
 */
package app.effect.ui;

import android.widget.CompoundButton;

import androidx.fragment.app.Fragment;

import app.latency.LatencyToggleConsumer;
import app.latency.UserLatencyDialogFragment;

import java.util.Optional;

public final class FragmentSwitchListener implements CompoundButton.OnCheckedChangeListener {

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
        switch (kind) {
            case 0: {
                AudioEffectFragment.handleSwitchChange((AudioEffectFragment) fragment, compoundButton, checked);
                break;
            }
            default: {
                final UserLatencyDialogFragment userLatencyDialogFragment = (UserLatencyDialogFragment) fragment;
                userLatencyDialogFragment.updateViews();
                Optional.ofNullable(userLatencyDialogFragment.listener).ifPresent(new LatencyToggleConsumer(userLatencyDialogFragment, checked));
                break;
            }
        }
    }

    /**
     * Must match the type of fragment, or the cast in onCheckedChanged throws ClassCastException.
     */
    public final int kind;

    public final Fragment fragment;

    public FragmentSwitchListener(int kind, Fragment fragment) {
        this.kind = kind;
        this.fragment = fragment;
    }
}
