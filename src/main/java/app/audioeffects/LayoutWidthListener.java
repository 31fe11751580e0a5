/*
 * Tracks a view's laid-out height. Only when the height differs from the owner's extraPeekHeight
 * does it store the new value and ask the owner to recompute its peek height.
 */
package app.audioeffects;

import android.view.View;

public final class LayoutWidthListener
    implements View.OnLayoutChangeListener
{
	public final AudioEffectsDialog owner;
	
	public LayoutWidthListener(AudioEffectsDialog owner) {
		this.owner = owner;
	}
	
    @Override
    public final void onLayoutChange(View v, int l, int t, int r, int b,
        int oldLeft, int oldTop, int oldRight, int oldBottom) {
		final int height = b - t;
		if (owner.extraPeekHeight != height) {
			owner.extraPeekHeight = height;
			owner.updatePeekHeight();
		}
    }
}
