/*
 * Animates the fragment's art view around its vertical axis when handed a Resources object,
 * picking the target angle from the mode fixed at construction.
 */
package app.callbacks2;

import android.content.res.Resources;
import android.view.animation.DecelerateInterpolator;

import com.dalrato.norviren.R;
import com.dalrato.norviren.fragment.MainFragment;

import java.util.function.Consumer;

import androidx.core.content.res.ResourcesCompat;

public final class ArtRotationConsumer implements Consumer {
	public final MainFragment fragment;
	public final int mode;

	public ArtRotationConsumer(MainFragment fragment, int mode) {
		this.fragment = fragment;
		this.mode = mode;
	}

	@Override
	public final void accept(Object o) {
		Resources r = (Resources) o;
		// Mode 4 tilts the art one way, mode 5 the other; any other mode resets it
		float rotationY = mode == 4 ? ResourcesCompat.getFloat(r, R.dimen.rotation_y_art_fast_forwarding)
				: mode == 5 ? -ResourcesCompat.getFloat(r, R.dimen.rotation_y_art_fast_forwarding) : 0.0F;
		// The animation starts from the current rotation and eases out, so going from mode 4 to
		// mode 5 swings the art through zero to the mirrored angle.
		fragment.artView.animate().setInterpolator(new DecelerateInterpolator()).rotationY(rotationY);
	}
}
