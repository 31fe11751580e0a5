/*
 * Adapts a MaterialButton into a Consumer that takes a Boolean and sets the button's enabled state
 * from it; every kind value takes the same path.
 */
package app.callbacks2;

import com.google.android.material.button.MaterialButton;

import java.util.function.Consumer;

public final class ButtonEnabledConsumer implements Consumer {
	public final int kind;
	public final MaterialButton button;
	public ButtonEnabledConsumer(MaterialButton button, int kind) {
		this.kind = kind;
		this.button = button;
	}
	@Override
	public final void accept(final Object value) {
		int mode = kind;
		final MaterialButton target = button;
		switch(mode) {
		default: {
			// Unboxing throws NullPointerException on a null value and ClassCastException on a
			// value that is not a Boolean.
			final boolean enabled = (Boolean) (value);
			target.setEnabled(enabled);
		} break;
		}
	}
	@Override
	public final Consumer andThen(Consumer consumer) {
		switch(kind) {
		case 0: return Consumer.super.andThen(consumer);
		default: return Consumer.super.andThen(consumer);
		}
	}
}
