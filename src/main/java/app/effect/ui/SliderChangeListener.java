/*
 * Routes equalizer slider changes to EqualizerFragment.applyGainToBands in every mode, so each
 * move resends all band levels.
 */
package app.effect.ui;

import com.google.android.material.slider.Slider;

import util.OptionalHelper;

public final class SliderChangeListener implements Slider.OnChangeListener {
    public final EqualizerFragment owner;
    public final int mode;

    public SliderChangeListener(final EqualizerFragment owner, final int mode) {
        this.mode = mode;
        this.owner = owner;
    }

    /**
     * Passes this listener and the event arguments on to OptionalHelper.forwardValueChange.
     */
    public final void o(final Object object, final float n, final boolean b) {
        switch (this.mode) {
            default: {
                OptionalHelper.forwardValueChange(this, object, n, b);
            }
        }
    }

    @Override
    public final void onValueChange(final Slider slider, final float n, final boolean b) {
        switch (this.mode) {
            case 0:
                // The user-initiated flag is not used, so whether a value snaps depends only on
                // the fragment's drag state.
                EqualizerFragment.applyGainToBands(this.owner, slider, n);
                break;
            default:
                EqualizerFragment.applyGainToBands(this.owner, slider, n);
                break;
        }
    }
}
