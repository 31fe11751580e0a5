/*
 * Runs one of several MainFragment callbacks, chosen by kind. The callbacks remove the fragment as
 * a preference listener, enable a menu item, pass a drawable to the transcoder animators, add
 * speaker bitmap layers, swap the running transcoder animator, or start a delayed transition on
 * the scene's container. Each case casts the value to the type it expects, so a kind paired with
 * the wrong value throws ClassCastException. All state read or written lives on the host fragment.
 */
package app.callbacks2;

import android.animation.Animator;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.util.Size;
import android.view.MenuItem;
import android.view.ViewGroup;

import com.dalrato.norviren.R;
import com.dalrato.norviren.fragment.MainFragment;

import app.callbacks.DispatchConsumer;

import java.util.Optional;
import java.util.stream.Stream;

import java.util.function.Consumer;

import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.transition.TransitionInflater;
import androidx.transition.TransitionManager;
import util.OptionalHelper;

public final class MainFragmentConsumer implements Consumer {
	public final int kind;
	public final MainFragment fragment;
	public MainFragmentConsumer(MainFragment fragment, int kind) {
		this.kind = kind;
		this.fragment = fragment;
	}
	@Override
	public final void accept(final Object value) {
		int mode = kind;
		boolean flag = true;
		final MainFragment host = this.fragment;
		switch(mode) {
		case 0: {
			final SharedPreferences preferences = (SharedPreferences) value;
			// The host fragment itself is the listener being removed.
			preferences.unregisterOnSharedPreferenceChangeListener(host);
		} break;
		case 1: {
			final MenuItem item = (MenuItem) value;
			final boolean editable = host.isServerEditable();
			// The item is enabled only when the server is editable and the OptionalHelper lookup
			// on the name input yields true; a null input empties the Optional, so the lookup
			// falls back to false.
			if (!editable || !((Boolean) OptionalHelper.select(4, Optional.ofNullable(host.serverNameInput)).orElse(Boolean.FALSE))) {
				flag = false;
			}
			item.setEnabled(flag);
		} break;
		case 2: {
			final Drawable drawable = (Drawable) value;
			// The paused and playing animators both receive the same drawable through one
			// DispatchConsumer.
			Stream.of(host.transcoderPausedAnimator, host.transcoderPlayingAnimator).forEach(new DispatchConsumer(3, drawable));
		} break;
		case 3: {
			final LayerDrawable layers = (LayerDrawable) value;
			final Resources resources = host.getResources();
			final int tweeterSize = resources.getDimensionPixelSize(R.dimen.size_speaker_tweeter);
			// Each layer is a square sized from its own dimension; the tweeter gets only a top
			// inset and the woofer only a bottom inset.
			host.addBitmapLayerIfAbsent(layers, R.id.layer_speaker_tweeter, 2131230907, new Size(tweeterSize, tweeterSize), 49, Insets.of(0, resources.getDimensionPixelSize(R.dimen.inset_speaker_tweeter), 0, 0));
			final int wooferSize = resources.getDimensionPixelSize(R.dimen.size_speaker_woofer);
			host.addBitmapLayerIfAbsent(layers, R.id.layer_speaker_woofer, 2131230908, new Size(wooferSize, wooferSize), 81, Insets.of(0, 0, 0, resources.getDimensionPixelSize(R.dimen.inset_speaker_woofer)));
		} break;
		case 4: {
			final Animator animator = (Animator) value;
			// Replace the running animator, cancelling the previous one
			flag = animator != host.transcoderAnimator;
			// Passing the animator that is already stored does nothing: it is neither cancelled
			// nor restarted.
			if (flag) {
				if (host.transcoderAnimator != null) (host.transcoderAnimator).cancel();
				host.transcoderAnimator = animator;
			}
			if (flag) {
				animator.start();
			}
		} break;
		default: {
			final Context context = (Context) value;
			// requireViewById throws if the scene root has no view with the container id.
			final ViewGroup container = (ViewGroup) ViewCompat.requireViewById((host.actionableScene.getSceneRoot()), R.id.container);
			// The Context is used only to inflate the transition; changes made to the container
			// after this call are animated with it.
			TransitionManager.beginDelayedTransition(container, TransitionInflater.from(context).inflateTransition(R.transition.trial_timer));
		} break;
		}
	}
	@Override
	public final Consumer andThen(Consumer consumer) {
		switch(kind) {
		case 0: return Consumer.super.andThen(consumer);
		case 1: return Consumer.super.andThen(consumer);
		case 2: return Consumer.super.andThen(consumer);
		case 3: return Consumer.super.andThen(consumer);
		case 4: return Consumer.super.andThen(consumer);
		case 5: return Consumer.super.andThen(consumer);
		default: return Consumer.super.andThen(consumer);
		}
	}
}
