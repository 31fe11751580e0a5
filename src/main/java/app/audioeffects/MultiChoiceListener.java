/*
 * Re-checks, on every checkbox toggle in the delete dialog, whether the delete button may be used.
 * The button is enabled only while at least one preset name is selected.
 */
package app.audioeffects;

import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

public final class MultiChoiceListener
	implements DialogInterface.OnMultiChoiceClickListener
{
	public final PresetDeleteDialog owner;
	
	public MultiChoiceListener(PresetDeleteDialog owner) {
		this.owner = owner;
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int which, boolean isChecked) {
		final AlertDialog alerter = (AlertDialog) owner.getDialog();
		// getDialog can return null when the fragment has no dialog, and the toggle is then
		// ignored.
		if (alerter != null)
			alerter.getButton(AlertDialog.BUTTON_POSITIVE)
				.setEnabled(owner.getSelectedNames().length > 0);
	}
}
