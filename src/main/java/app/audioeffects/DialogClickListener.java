/*
 * Handles clicks in dialog fragments, with kind choosing how the owner is cast and what follows.
 * The default kind passes the click's which value to PresetDialogFragment.updateConfirmEnabled.
 * Kind 0 reads the text of a SavePresetDialog's edit field and hands it, together with the dialog,
 * to a dispatch consumer.
 */
package app.audioeffects;

import android.content.DialogInterface;
import android.text.Editable;

import java.util.Optional;

import app.callbacks.DispatchConsumer;
import app.callbacks.TypeCheckPredicate;
import app.latency.UserLatencyDialogFragment;
import app.preset.PresetDialogFragment;
import androidx.fragment.app.DialogFragment;

public final class DialogClickListener
implements DialogInterface.OnClickListener
{
	public final int kind;
	public final DialogFragment owner;
	
	public DialogClickListener(DialogFragment owner, int kind) {
		this.kind = kind;
		this.owner = owner;
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		switch (kind) {
			default:
				{
					final PresetDialogFragment dialog0 = (PresetDialogFragment) owner;
					dialog0.updateConfirmEnabled(which);
					break;
				}
				
			case 1:
				{
					final UserLatencyDialogFragment dialog0 = (UserLatencyDialogFragment) owner;
					break;
				}
			case 0:
				{
					final SavePresetDialog dialog0 = (SavePresetDialog) owner;
					
					// Each stage is an Optional, so a null listener, editText or text ends the
					// chain without dispatching; the mapped value must also pass
					// TypeCheckPredicate(21) before DispatchConsumer(16) receives it.
					if (dialog0.listener != null) 
						Optional.ofNullable((Editable) Optional.ofNullable(dialog0.editText)
								.map(new SwitchFunction(13))
								.orElse(null))
							.map(new ValueMapper(0))
							.filter(new TypeCheckPredicate(21))
							.ifPresent(new DispatchConsumer(16, dialog0));
					break;
				}
		}
	}
}
