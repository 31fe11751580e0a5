/*
 * Virtualizer strength slider listener: on each value change it rewrites the owner's subtitle with
 * the formatted slider value, then sends the value as a short under "STRENGTH" in a one-entry
 * Bundle through the owner's sendEnable. Both switch branches take identical steps, so every mode
 * value behaves the same.
 */
package app.effect.ui;

import android.os.Bundle;

import androidx.annotation.NonNull;

import com.google.android.material.slider.Slider;

import app.text.TextViewHelper;

import java.util.Objects;

public final class SliderChangeListener2 implements Slider.OnChangeListener {

    /**
     * Fragment supplying the slider binder, the percentage formatter and sendEnable; its binder
     * must be non-null whenever a change fires.
     */
    public final VirtualizerFragment owner;
    public final int mode;

    public SliderChangeListener2(final VirtualizerFragment owner, final int mode) {
        this.mode = mode;
        this.owner = owner;
    }

    @Override
    public final void onValueChange(@NonNull Slider slider, float value, boolean fromUser) {
        switch (this.mode) {
            case 0: {
                /* We are responsible for changing the subtitle (percentage) */
                Objects.requireNonNull(this.owner.mSliderBinder);
                if (this.owner.mSliderBinder != null) {
                    // The subtitle reads the slider's own current value, not the value argument.
                    final float current = this.owner.mSliderBinder.slider.getValue();
                    TextViewHelper.setText(this.owner.mSliderBinder.subtitle,
                        this.owner.strengthFormatter.getFormattedValue(current));
                }

                final Bundle params = new Bundle(1);
                // The float-to-short cast drops the fraction, so 37.9 is sent as 37.
                params.putShort("STRENGTH", (short) value);

                // send the new strength to the effect
                this.owner.sendEnable(params);
                break;
            }

            default: {
                /* We are responsible for changing the subtitle (percentage) */
                Objects.requireNonNull(this.owner.mSliderBinder);
                if (this.owner.mSliderBinder != null) {
                    final float current = this.owner.mSliderBinder.slider.getValue();
                    TextViewHelper.setText(this.owner.mSliderBinder.subtitle,
                        this.owner.strengthFormatter.getFormattedValue(current));
                }

                final Bundle params = new Bundle(1);
                params.putShort("STRENGTH", (short) value);

                // send the new strength to the effect
                this.owner.sendEnable(params);
                break;
            }
        }
    }
}
