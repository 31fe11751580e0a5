/*
 * Applies tints to a slider or button from a shared color Scheme, with kind choosing the view type
 * and which of the host fragment's helpers to pass. Kind 0 takes a Slider with the volume slider
 * helper, kind 1 a MaterialButton with the metadata button helper, and any other kind a
 * MaterialButton with the release button helper.
 */
package app.callbacks2;

import com.dalrato.norviren.fragment.MainFragment;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.slider.Slider;

import java.util.function.Consumer;

import com.google.android.material.color.utilities.Scheme;
import app.ui.tint.MaterialButtonTints;
import app.ui.tint.SliderTints;

public final class MainFragmentBinder implements Consumer {
	public final int kind;
	public final MainFragment fragment;
	public final Scheme binding;
	public MainFragmentBinder(MainFragment fragment, Scheme binding, int kind) {
		this.kind = kind;
		this.fragment = fragment;
		this.binding = binding;
	}
	@Override
	public final void accept(final Object value) {
		int mode = kind;
		final Scheme scheme = binding;
		final MainFragment host = fragment;
		// The value must match the view type the kind expects, or the cast throws
		// ClassCastException.
		switch(mode) {
		case 0: {
			final Slider slider = (Slider) value;
			SliderTints.applyTints(slider, scheme, host.volumeSliderHelper);
		} break;
		case 1: {
			final MaterialButton button = (MaterialButton) value;
			MaterialButtonTints.applyTints(button, scheme, host.metadataButtonHelper);
		} break;
		default: {
			final MaterialButton button = (MaterialButton) value;
			MaterialButtonTints.applyTints(button, scheme, host.releaseButtonHelper);
		} break;
		}
	}
	@Override
	public final Consumer andThen(Consumer consumer) {
		switch(kind) {
		case 0: return Consumer.super.andThen(consumer);
		case 1: return Consumer.super.andThen(consumer);
		default: return Consumer.super.andThen(consumer);
		}
	}
}
