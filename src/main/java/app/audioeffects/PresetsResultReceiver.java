/*
 * Receives the current preset names and, unless the dialog was cancelled or the result is
 * RESULT_CANCELED, stores them in the owner. The toolbar menu is refreshed only when the names
 * differ from those already stored.
 */
package app.audioeffects;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;

import java.util.Arrays;

import app.media.Keys;

public final class PresetsResultReceiver
	extends ResultReceiver
{
	public final AudioEffectsDialog owner;
	
	public PresetsResultReceiver(AudioEffectsDialog owner, Handler handler) {
		super(handler);
		this.owner = owner;
	}
	
	@Override
	public final void onReceiveResult(int resultCode, Bundle resultData) {
		if(!owner.cancellationSignal.isCanceled() 
			&& resultCode != Activity.RESULT_CANCELED) {
			
			// A null bundle or a missing key gives null; Arrays.equals treats it as equal to a
			// stored null, so no refresh happens then.
			String[] names = resultData == null ? null : resultData.getStringArray(Keys.EXTRA_AUDIO_EFFECT_PRESET_NAME_KEY);
			if(!Arrays.equals(names, owner.presetNames)) {
				owner.presetNames = names;
				owner.updateToolbarMenu();
			}
		}
	}
}
