/*
 * Base for delegates that bind transition values, animate transitions, build layouts, select items
 * and apply typefaces. The mode set at construction affects only toString. Mode 4 builds
 * "SimpleName [ ... ]", filling the brackets from describe; every other mode uses Object's default
 * string.
 */
package ui.layout;

import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;

import androidx.transition.Transition;
import androidx.transition.TransitionValues;

public abstract class BaseDelegate {
	public final int mode;

	public BaseDelegate(int mode) {
		this.mode = mode;
	}

	public abstract void bind(TransitionValues grid);
	public abstract void reset();
	public abstract long animate(ViewGroup root, Transition transition, TransitionValues from,
								 TransitionValues to);
	public abstract Object createLayout(Object arrangement, View view);
	public abstract void selectItem(int relative);
	public abstract void applyTypeface(Typeface typeface, boolean condensed);

	/**
	 * Hook for subclasses to add detail inside the brackets; by default it adds nothing, giving
	 * for example "Foo []".
	 */
	public void describe(StringBuilder builder) {}

	@Override
	public String toString() {
		switch (mode) {
			default:
				return super.toString();
			case 4:
				StringBuilder log = new StringBuilder();

				log.append(getClass().getSimpleName());
				log.append(" [");
				describe(log);
				log.append("]");

				return log.toString();
		}
	}
}
