/*
 * Receives the result of an edit-preset request and confirms it with a short snackbar on the
 * dialog's root view. Nothing is shown if the owning dialog's cancellation signal is set or the
 * result code is RESULT_CANCELED.
 */
package app.audioeffects;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.view.View;

import com.dalrato.norviren.R;
import com.google.android.material.snackbar.Snackbar;

public final class EditPresetReceiver
	extends ResultReceiver
{
	public final AudioEffectsDialog owner;

	public EditPresetReceiver(AudioEffectsDialog owner, Handler handler) {
		super(handler);
		this.owner = owner;
	}

	@Override
	public final void onReceiveResult(int resultCode, Bundle resultData) {
		if(!owner.cancellationSignal.isCanceled() 
			&& resultCode != Activity.RESULT_CANCELED) {
			
			final View root = owner.getView();
			// getView returns null once the fragment has no view, and the snackbar is skipped in
			// that case.
			if(root != null) {
				Snackbar.make(root, R.string.snackbar_text_edit_audio_effect_preset, Snackbar.LENGTH_SHORT).show();
			}
		}
	}
}
