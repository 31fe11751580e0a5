/*
 * Updates one control from a shared map of state values, picked by kind. Kind 0 enables or
 * disables a slider, and any other kind passes the volume-up state to a button.
 */
package app.callbacks2;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.slider.Slider;

import java.util.Optional;

import java.util.Map;
import java.util.function.Consumer;

import app.callbacks.TypeCheckPredicate;
import app.media.Keys;

public final class ViewStateConsumer implements Consumer {
	public final int kind;
	public final Map values;

	public ViewStateConsumer(int kind, Map values) {
		this.kind = kind;
		this.values = values;
	}

	@Override
	public final void accept(Object t) {
		switch (kind) {
			default:
				MaterialButton button = (MaterialButton) t;
				// A missing or null entry leaves the button untouched; otherwise
				// ButtonEnabledConsumer(button, 1) receives the value.
				Optional state = Optional.ofNullable((Boolean) values.get(Keys.ACTION_VOLUME_UP));
				state.ifPresent(new ButtonEnabledConsumer(button, 1));
				break;
			case 0:
				Slider slider = (Slider) t;
				// The slider is enabled when at least one map value passes TypeCheckPredicate(11),
				// and an empty map disables it.
				slider.setEnabled(values.values().stream().anyMatch(new TypeCheckPredicate(11)));
				break;
		}
	}

	@Override
	public final Consumer andThen(Consumer after) {
		Consumer b;
		// Both branches use the interface default.
		switch (kind) {
		default:
			b = Consumer.super.andThen(after);
			break;
		case 0:
			b = Consumer.super.andThen(after);
			break;
		}

		return b;
	}
}
