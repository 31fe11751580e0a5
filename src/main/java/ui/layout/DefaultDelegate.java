/*
 * Provides one lazily created shared delegate built with mode 0, so its toString uses Object's
 * default form. Every abstract operation it inherits throws UnsupportedOperationException, so the
 * instance can be held or passed around but not used for any delegate work. Each instance gets its
 * own PairMapper helper, created in the constructor.
 */
package ui.layout;

import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;

import androidx.transition.Transition;
import androidx.transition.TransitionValues;

public final class DefaultDelegate extends BaseDelegate {
	public static volatile DefaultDelegate instance;

	public final PairMapper helper;

	public DefaultDelegate() {
		super(0);
		this.helper = new PairMapper();
	}

	/**
	 * Double-checked locking on the volatile field. Once the instance exists, the fast path
	 * returns without locking. Inside the lock, the null check runs again so that racing threads
	 * create only one instance, and all of them return that same object.
	 */
	public static DefaultDelegate getInstance() {
		if (instance != null) {
			return instance;
		}

		synchronized (DefaultDelegate.class) {
			if (instance == null)
				instance = new DefaultDelegate();
		}

		return instance;
	}

	// The shared instance supports none of the delegate operations.
	@Override
	public void bind(TransitionValues grid) {
		throw new UnsupportedOperationException();
	}

	@Override
	public void reset() {
		throw new UnsupportedOperationException();
	}

	@Override
	public long animate(ViewGroup root, Transition transition, TransitionValues from, TransitionValues to) {
		throw new UnsupportedOperationException();
	}

	@Override
	public Object createLayout(Object arrangement, View view) {
		throw new UnsupportedOperationException();
	}

	@Override
	public void selectItem(int relative) {
		throw new UnsupportedOperationException();
	}

	@Override
	public void applyTypeface(Typeface typeface, boolean condensed) {
		throw new UnsupportedOperationException();
	}
}
