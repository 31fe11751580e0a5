package config;

import android.util.Pair;
import android.view.MotionEvent;

import androidx.core.view.GestureDetectorCompat;
import androidx.preference.PreferenceFragmentCompat;

import java.util.function.Function;

/**
 * A function bound to one value. Kind 2 feeds the bound touch event to a gesture detector and
 * gives whether it was handled; kind 3 turns a (preference key string id, value) pair into
 * (the bound fragment's preference with that key, value), with a null preference when there is
 * none.
 */
public final class BoundFunction implements Function {
	public final int kind;
	public final Object bound;

	public BoundFunction(int kind, Object bound) {
		this.kind = kind;
		this.bound = bound;
	}

	@Override
	public Object apply(Object value) {
		switch (kind) {
			case 2:
				return ((GestureDetectorCompat) value).onTouchEvent((MotionEvent) bound);
			default: {
				PreferenceFragmentCompat fragment = (PreferenceFragmentCompat) bound;
				Pair pair = (Pair) value;
				return Pair.create(fragment.findPreference(fragment.getString((Integer) pair.first)), pair.second);
			}
		}
	}
}
