/*
 * Handles clicks on the latency dialog's buttons, with the action picked by the type code. Type 0
 * nudges the slider down by a thousandth and reports the new value. Any other code resets the
 * slider to zero and dispatches to the listener.
 */
package app.latency;

import android.view.View;

import app.callbacks.DispatchConsumer;

import app.ui.tint.SliderTints;

import com.google.android.material.slider.Slider;

import java.util.Objects;
import java.util.Optional;

public final class LatencyClickListener implements View.OnClickListener {
    public final UserLatencyDialogFragment fragment;
    public final int type;
    public LatencyClickListener(final UserLatencyDialogFragment fragment, final int type) {
        this.type = type;
        this.fragment = fragment;
    }
    @Override
    public void onClick(final View view) {
        final UserLatencyDialogFragment fragment = this.fragment;
        switch (this.type) {
            case 0: {
                // step the latency down by one thousandth
                final Slider slider = fragment.slider;
                Objects.requireNonNull(slider);
                // The cast truncates toward zero before stepping, so 0.0025 becomes 2, then 1,
                // then 0.001, while -0.0025 becomes -2, then -3, then -0.003.
                final long value = (long) (slider.getValue() * 1000.0f);
                SliderTints.setClampedValue(fragment.slider, ((float) (value + -1)) / 1000.0f);
                // Reads the slider back after clamping, so the listener gets the value the slider
                // actually holds rather than the requested one.
                Optional.ofNullable(fragment.listener) //
                        .ifPresent(new LatencyChangeConsumer(fragment, fragment.slider.getValue()));
            } return;
            default: {
                // reset the latency to zero
                Objects.requireNonNull(fragment.slider);
                SliderTints.setClampedValue(fragment.slider, 0.0f);
                Optional.ofNullable(fragment.listener) //
                        .ifPresent(new DispatchConsumer(18, fragment));
            } return;
        }
    }
}
