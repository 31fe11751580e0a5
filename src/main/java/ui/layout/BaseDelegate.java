package ui.layout;

import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;

import carousel.Arrangement;

import transition.TransitionSnapshot;
import transition.TransitionSpec;

public abstract class BaseDelegate {
	public final int mode;

	public BaseDelegate(int mode) {
		this.mode = mode;
	}

	public abstract void bind(TransitionSnapshot grid);
	public abstract void reset();
	public abstract long animate(ViewGroup root, TransitionSpec transition, TransitionSnapshot from,
								 TransitionSnapshot to);
	public abstract com.google.android.material.carousel.a_2 createLayout(Arrangement arrangement, View view);
	public abstract void selectItem(int relative);
	public abstract void applyTypeface(Typeface typeface, boolean condensed);

	/**
	 * Subclasses append their fields here; only toString in mode 4 calls it.
	 */
	public void describe(StringBuilder builder) {}

	@Override
	public String toString() {
		// Only mode 4 prints "SimpleName [fields]"; every other mode keeps Object.toString.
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
