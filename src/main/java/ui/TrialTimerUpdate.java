package ui;

import android.view.View;

import com.dalrato.norviren.fragment.MainFragment;

import java.util.Optional;

import app.callbacks2.MainFragmentConsumer;

/**
 * Shows the trial timer while the remaining time is to be shown, and hides it otherwise. A change
 * is animated with the trial timer transition when asked to.
 */
public final class TrialTimerUpdate implements Runnable {
	public final MainFragment fragment;
	public final boolean show;
	public final boolean animate;

	public TrialTimerUpdate(MainFragment fragment, boolean show, boolean animate) {
		this.fragment = fragment;
		this.show = show;
		this.animate = animate;
	}

	@Override
	public final void run() {
		final View layout = fragment.trialTimerLayout;
		if (layout == null) {
			return;
		}
		final int visibility = show ? View.VISIBLE : View.GONE;
		if (layout.getVisibility() == visibility) {
			return;
		}
		if (animate && fragment.actionableScene != null) {
			Optional.ofNullable(fragment.getContext()).ifPresent(new MainFragmentConsumer(fragment, 5));
		}
		layout.setVisibility(visibility);
	}
}
