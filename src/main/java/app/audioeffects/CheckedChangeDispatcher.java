/*
 * Forwards each checked-state change of a compound button to
 * AudioEffectsDialog.onEnableSwitchToggled, along with the owning dialog, the button and its new
 * state.
 */
package app.audioeffects;

import android.widget.CompoundButton;

public final class CheckedChangeDispatcher
implements CompoundButton.OnCheckedChangeListener
{
	public final int kind;
	public final AudioEffectsDialog owner;
	
	public CheckedChangeDispatcher(AudioEffectsDialog owner, int kind) {
		this.kind = kind;
		this.owner = owner;
	}
	
	@Override
	public final void onCheckedChanged(CompoundButton view, boolean b) {
		// Any kind value takes the default branch, so kind has no effect on what runs here.
		switch (kind) {
			default:
				AudioEffectsDialog.onEnableSwitchToggled(owner, view, b);
				break;
		}
	}
}
