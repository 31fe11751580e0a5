/*
 * Reacts to moves of the loudness slider by updating the subtitle from the slider's current value
 * and sending the new gain to the session as TARGET_GAIN. Both modes run the same steps.
 */
package app.effect.ui;

import android.os.Bundle;

import com.google.android.material.slider.Slider;

import java.util.Objects;

import app.text.TextViewHelper;
import util.OptionalHelper;

public final class LoudnessSliderListener implements Slider.OnChangeListener {
    public final LoudnessEnhancerFragment owner;
    public final int mode;

    public LoudnessSliderListener(final LoudnessEnhancerFragment owner, final int mode) {
        this.mode = mode;
        this.owner = owner;
    }

    @Override
    public final void onValueChange(final Slider slider, final float n, final boolean b) {
        switch (this.mode) {
            case 0:
                final LoudnessEnhancerFragment loudnessEnhancerFragment = this.owner;
                // Throws once the fragment's row has been cleared in onDestroyView, so events that
                // arrive after that never reach the session.
                Objects.requireNonNull(loudnessEnhancerFragment.sliderRow);
                final AudioEffectFragment.SliderViewHolder sliderViewHolder = loudnessEnhancerFragment.sliderRow;
                if (sliderViewHolder != null) {
                    final float value = sliderViewHolder.slider.getValue();
                    TextViewHelper.setTextIfChanged(this.owner.sliderRow.subtitle, this.owner.formatter.getFormattedValue(value));
                }
                final Bundle bundle = new Bundle(1);
                // The gain is truncated to an int, so 250.9 is sent as 250, while the subtitle is
                // formatted from the slider itself rather than from this value.
                bundle.putInt("TARGET_GAIN", (int)n);
                // Every move sends its own request, with no batching while the user drags.
                this.owner.sendEnable(bundle);
                break;
            default:
                final LoudnessEnhancerFragment loudnessEnhancerFragment1 = this.owner;
                Objects.requireNonNull(loudnessEnhancerFragment1.sliderRow);
                final AudioEffectFragment.SliderViewHolder sliderViewHolder1 = loudnessEnhancerFragment1.sliderRow;
                if (sliderViewHolder1 != null) {
                    final float value = sliderViewHolder1.slider.getValue();
                    TextViewHelper.setTextIfChanged(this.owner.sliderRow.subtitle, this.owner.formatter.getFormattedValue(value));
                }
                final Bundle bundle1 = new Bundle(1);
                bundle1.putInt("TARGET_GAIN", (int)n);
                this.owner.sendEnable(bundle1);
                break;
        }
    }
    /**
     * Passes this listener and the event arguments to OptionalHelper.forwardValueChange in both
     * modes.
     */
    public final void o(final Object object, final float n, final boolean b) {
        switch (this.mode) {
            case 0: {
                OptionalHelper.forwardValueChange(this, object, n, b);
                break;
            }
            default: {
                OptionalHelper.forwardValueChange(this, object, n, b);
            }
        }
    }
}
