/*
 * Builds a gesture detector for one of the fragment's two transport buttons once a Context
 * arrives. It stores the detector in the fragment slot that matches that button, then runs an
 * optional follow-up supplier.
 */
package app.callbacks2;

import android.content.Context;

import com.dalrato.norviren.fragment.GatedTouchListener;
import com.dalrato.norviren.fragment.MainFragment;
import com.google.android.material.button.MaterialButton;

import java.util.function.Consumer;
import java.util.function.Supplier;

import androidx.core.view.GestureDetectorCompat;

public final class GestureSetupConsumer implements Consumer {
	public final MainFragment fragment;
	public final MainFragment.TransportTouchListener listener;
	public final MaterialButton button;
	public final Supplier callback;

	public GestureSetupConsumer(MainFragment fragment, GatedTouchListener listener,
								MaterialButton button, Supplier callback) {
		this.fragment = fragment;
		this.listener = listener;
		this.button = button;
		this.callback = callback;
	}

	@Override
	public final void accept(Object o) {
		Context context = (Context) o;
		GestureDetectorCompat detector = new GestureDetectorCompat(context, listener);
		// Long presses must reach the listener, so they are switched on explicitly.
		detector.setIsLongpressEnabled(true);
		MaterialButton primary = fragment.rewindButton;
		// Store the detector on the slot that belongs to this button
		if (button == primary) {
			fragment.primaryGestureDetector = detector;
		} else {
			if (button != fragment.fastForwardButton) {
				throw new IllegalArgumentException();
			}
			fragment.secondaryGestureDetector = detector;
		}
		// The supplier's result is discarded, and it runs only after the detector slot is set.
		if (callback != null) callback.get();
	}
}
