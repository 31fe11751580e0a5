/*
 * Shows a single-choice dialog of transcoder presets whose checked entry is resolved to a preset
 * key. The entries list lives from onCreate to onDestroy, and the listener is taken from the
 * parent fragment between onAttach and onDetach. getCheckedKey returns null outside that window or
 * before a dialog exists. onCreateDialog pre-checks the entry derived from the CHECKED_ENTRY_VALUE
 * argument, and onStart recomputes through updateConfirmEnabled(-1) whether any entry is currently
 * checked.
 */
package app.preset;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Pair;
import android.widget.AbsListView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDialogFragment;

import app.audioeffects.DialogButtonListener;
import app.audioeffects.DialogClickListener;
import app.callbacks.ArrayFactory;
import app.callbacks.IndexedMapper;
import app.callbacks.SwitchFunction;
import app.callbacks.ViewConsumer;

import com.dalrato.norviren.fragment.SettingsPreferenceFragment;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import java.util.Objects;
import java.util.Optional;
import java.util.stream.IntStream;

import java.util.List;

public class PresetDialogFragment extends AppCompatDialogFragment {

    public static final int DEFAULT_VALUE = 0;

    public OnPresetSelectedListener listener;
    public List<Pair<String, CharSequence>> entries;

    public interface OnPresetSelectedListener {
        void onEntrySelected(String key);
    }

    @Override
    public final void onAttach(Context context) {
        super.onAttach(context);

        // Throws ClassCastException if the parent fragment does not implement
        // OnPresetSelectedListener, and stores null when there is no parent fragment.
        listener = (OnPresetSelectedListener) getParentFragment();
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must run before onCreateDialog, which streams this list to build the choice labels.
        entries = SettingsPreferenceFragment.getTranscoderPresetEntries(getResources());
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();

        // Once cleared, getCheckedKey returns null even if a dialog is still reachable.
        entries = null;
    }

    @Override
    public final void onDetach() {
        super.onDetach();

        listener = null;
    }

    @Override
    public final void onStart() {
        super.onStart();

        // Passing -1 makes getCheckedKey read the list's own checked position, so with nothing
        // checked the computed flag is false.
        updateConfirmEnabled(-1);
    }

    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {
        String checkedEntryValue = requireArguments().getString("CHECKED_ENTRY_VALUE");
        // A missing argument fails here with NullPointerException rather than opening a dialog
        // with no selection.
        Objects.requireNonNull(checkedEntryValue);
        // If the mapper yields null, the index falls back to -1, which leaves no item checked.
        int selectedIndex = (Integer) Optional.ofNullable(checkedEntryValue)
                .map(new SwitchFunction(6, this))
                .orElse(-1);

        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(requireContext());
        builder.setTitle(com.dalrato.norviren.R.string.preference_title_raop_server_transcoder_preset);
        builder.setPositiveButton(android.R.string.ok, new DialogButtonListener(this, 1));
        // Cancel button without a click listener
        builder.setNegativeButton(android.R.string.cancel, null);
        // Labels keep the order of entries, so list position i always corresponds to
        // entries.get(i).
        CharSequence[] chars = (CharSequence[]) entries.stream()
                .map(new app.audioeffects.SwitchFunction(20))
                .toArray(new ArrayFactory(9));
        builder.setSingleChoiceItems(chars, selectedIndex, new DialogClickListener(this, 2));
        return builder.create();
    }

    /**
     * Resolves a list position to its preset key. With checkedId -1 the list's checked position is
     * used, and null is returned when nothing is checked. Any other value is treated as a position
     * directly; for example, 2 returns entries.get(2).first. Null is returned when entries is
     * cleared or there is no dialog or list view.
     */
    public final String getCheckedKey(int checkedId) {
        if (entries == null) {
            return null;
        }

        AlertDialog dialog = (AlertDialog) getDialog();
        AbsListView listView;
        if (dialog == null) {
            listView = null;
        } else {
            listView = dialog.getListView();
        }
        if (listView == null) {
            return null;
        }

        // -1 means the position currently checked in the list
        int checkedPosition;
        if (checkedId == -1) {
            checkedPosition = listView.getCheckedItemPosition();
            if (checkedPosition == -1) {
                return null;
            }
        } else {
            listView.getCheckedItemPosition();
            checkedPosition = checkedId;
        }

        entries.size();
        // A position outside 0 to size-1 throws IndexOutOfBoundsException.
        return entries.get(checkedPosition).first;
    }

    public final void updateConfirmEnabled(final int checkedId) {
        AlertDialog dialog = (AlertDialog) getDialog();
        // Returns early before the dialog has been created.
        if (dialog == null) {
            return;
        }

        final boolean isEnabled = getCheckedKey(checkedId) != null;
        // The single -1 index is mapped over the dialog, and the consumer receives whether a key
        // is checked.
        IntStream.of(-1).mapToObj(new IndexedMapper(6, dialog)).forEach(new ViewConsumer(5, isEnabled));
    }
}
