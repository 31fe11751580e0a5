/*
 * Shows a multi-choice list of the preset names passed in the "names" argument so the user can
 * delete some of them. On attach, the parent fragment is cast to OnPresetsDeletedListener, and it
 * receives the chosen names through DialogButtonListener kind 0 when delete is pressed. The delete
 * button is enabled in onStart and on each toggle only while getSelectedNames returns at least one
 * name.
 */
package app.audioeffects;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.widget.AbsListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;

import com.dalrato.norviren.R;

import java.util.Objects;
import java.util.stream.IntStream;

import androidx.fragment.app.DialogFragment;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import app.callbacks.ArrayFactory;
import app.callbacks.IndexedMapper;
import arrays.EmptyArrays;

public final class PresetDeleteDialog
	extends DialogFragment
{
	public interface OnPresetsDeletedListener {
		void onDeleted(String[] names);
	}
	
	public static final int DEFAULT_TYPE = 0;
	public OnPresetsDeletedListener listener;
	
	@Override
	public final void onAttach(@NonNull Context context) {
		super.onAttach(context);
		// Throws ClassCastException if the parent fragment does not implement the interface; a
		// null parent leaves listener null, so no deletion is reported.
		listener = (OnPresetsDeletedListener) getParentFragment();
	}
	
	@Override
	public final void onDetach() {
		super.onDetach();
		// Cleared so a click arriving after detach does not reach the old parent.
		listener = null;
	}
	
	@Override
	public final void onStart() {
		super.onStart();
		// The dialog's buttons exist only once it is shown, which is why the initial enabled state
		// is set here rather than in onCreateDialog.
		final AlertDialog alerter = (AlertDialog) getDialog();
		if (alerter != null)
			alerter.getButton(AlertDialog.BUTTON_POSITIVE)
				.setEnabled(getSelectedNames().length > 0);
	}
	
	@NonNull
	@Override
	public final Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
		// requireNonNull throws if the "names" string array is missing from the arguments.
		final String[] names = Objects.requireNonNull(requireArguments().getStringArray("names"));
		final MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(requireContext());
		builder.setTitle(R.string.dialog_title_audio_effects_manage_presets);
		builder.setPositiveButton(R.string.text_button_delete, new DialogButtonListener(this, 0));
		// cancel button without a listener, set directly on the builder's parameters
		builder.setNegativeButton(android.R.string.cancel, null);
		// Every item starts unchecked, which matches the disabled delete button set in onStart.
		builder.setMultiChoiceItems(names, new boolean[names.length], new MultiChoiceListener(this));
		return builder.create();
	}
	
	public final String[] getSelectedNames() {
		final AlertDialog alerter = (AlertDialog) getDialog();
		final AbsListView view = alerter == null ? null : alerter.getListView();
		
		// With no dialog or list view there is nothing checked, and the empty array returned keeps
		// the delete button disabled.
		if (view != null) {
			// List positions line up with the names array, so each checked position picks the name
			// at the same index, keeping list order.
			final SparseBooleanArray sparseArray = view.getCheckedItemPositions();
			final String[] names = Objects.requireNonNull(requireArguments().getStringArray("names"));
			
			return (String[]) IntStream.range(0, names.length)
				.filter(new IndexPredicate(0, sparseArray))
				.mapToObj(new IndexedMapper(5, names))
				.toArray(new ArrayFactory(8));
		}
		else return EmptyArrays.STRINGS;
	}
}
