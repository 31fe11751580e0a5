/*
 * Handles the result of removing presets, unless the result is RESULT_CANCELED or the dialog's
 * cancellation signal is set. It shows a pluralized snackbar counting the removed names, then asks
 * the dialog to request the effect list again.
 */
package app.audioeffects;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.view.View;

import com.dalrato.norviren.R;
import com.google.android.material.snackbar.Snackbar;

public final class RemovePresetsReceiver
	extends ResultReceiver
{
	public final AudioEffectsDialog owner;
	public final String[] names;
	
	public RemovePresetsReceiver(AudioEffectsDialog owner, Handler handler, String[] names) {
		super(handler);
		
		this.owner = owner;
		this.names = names;
	}
	
	@Override
	public final void onReceiveResult(int resultCode, Bundle resultData) {

		if(resultCode != Activity.RESULT_CANCELED &&
			!owner.cancellationSignal.isCanceled()) {
			
			final View root = owner.getView();
			if(root != null) {
				
				final int length = names.length;
				// The count is passed twice: once to pick the plural form and once as the format
				// argument, so 3 names select the plural form and show 3.
				Snackbar.make(root, 
						   owner.getResources().getQuantityString(R.plurals.snackbar_text_remove_audio_effect_preset, length, length), 
						   Snackbar.LENGTH_SHORT).show();
			}
			
			// Runs even when the view is gone, so refreshing the list does not depend on the
			// snackbar being shown.
			AudioEffectsDialog.requestEffectList(owner);
		}
	}
}
