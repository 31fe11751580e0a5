/*
 * Handles a dialog button click for one of two dialog fragments, with kind choosing which one.
 * Kind 0 treats the owner as a PresetDeleteDialog and reports its selected preset names. Any other
 * kind treats the owner as a PresetDialogFragment and reports its checked key. In both cases
 * nothing is reported while the fragment's listener is null.
 */
package app.audioeffects;

import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import java.util.Objects;

import app.preset.PresetDialogFragment;
import androidx.fragment.app.DialogFragment;

public final class DialogButtonListener
implements DialogInterface.OnClickListener
{
	public final int kind;
	public final DialogFragment owner;
	
	public DialogButtonListener(DialogFragment owner, int kind) {
		this.kind = kind;
		this.owner = owner;
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		switch (kind) {
			default:
				// The cast throws ClassCastException if the owner is a different fragment type,
				// and the same holds for the cast in case 0.
				final PresetDialogFragment fragment = (PresetDialogFragment) this.owner;
				final PresetDialogFragment.OnPresetSelectedListener listener = fragment.listener;
				// requireNonNull makes the listener receive only a non-null key; a null checked
				// key throws NullPointerException instead.
				if (listener != null)
					listener.onEntrySelected(Objects.requireNonNull(fragment.getCheckedKey(AlertDialog.BUTTON_POSITIVE)));
				break;
				
			case 0:
				final PresetDeleteDialog deleter = (PresetDeleteDialog) this.owner;
				final PresetDeleteDialog.OnPresetsDeletedListener deleterListener = deleter.listener;
				if (deleterListener != null)
					deleterListener.onDeleted(deleter.getSelectedNames());
				break;
		}
	}
}
