/*
 * Completes the owning dialog's doneSignal with null on any result other than RESULT_CANCELED, as
 * long as the dialog's cancellation signal is not set. The bundle contents are not read.
 */
package app.audioeffects;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;

public final class EffectResultReceiver
	extends ResultReceiver
{
	public final AudioEffectsDialog owner;
	
	public EffectResultReceiver(AudioEffectsDialog owner, Handler handler) {
		super(handler);
		this.owner = owner;
	}
	
	@Override
	public final void onReceiveResult(int resultCode, Bundle resultData) {
		if(!owner.cancellationSignal.isCanceled() 
			&& resultCode != Activity.RESULT_CANCELED) {
			owner.doneSignal.complete(null);
		}
	}
}
