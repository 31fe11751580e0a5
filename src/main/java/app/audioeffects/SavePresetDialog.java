/*
 * Asks for a preset name in an alert dialog and keeps the field's error and helper messages in
 * step with what is typed. The parent fragment is the save listener from onAttach until onDetach.
 * onCreateDialog builds the dialog and records whether state is being restored. onStart binds the
 * views, prefills the "name" argument on first start and registers the watcher, so each edit
 * re-runs updateSaveState. onDestroyView unregisters the watcher and drops the views.
 */
package app.audioeffects;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.inputmethod.EditorInfo;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDialogFragment;
import androidx.core.app.DialogCompat;

import app.callbacks.ViewConsumer;
import com.dalrato.norviren.R;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import java.util.Objects;
import java.util.Optional;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Serves as its own TextWatcher, so every edit of the name field runs updateSaveState while it is
 * registered.
 */
public final class SavePresetDialog extends AppCompatDialogFragment implements TextWatcher {
    /**
     * Index handed to the DialogClickListener on the positive button.
     */
    public static final int DEFAULT_INDEX = 0;

    /**
     * The parent fragment must implement this, because onAttach casts getParentFragment to it.
     */
    public interface PresetSaveListener {
        void onSave(String name);
    }

    @Nullable public PresetSaveListener listener;
    @Nullable public TextInputLayout layout;
    @Nullable public TextInputEditText editText;
    /**
     * False until the field has been prefilled once; set true on restore so the framework-restored
     * text is not replaced by the "name" argument.
     */
    public boolean isEditing;

    /**
     * Filled lazily by getExistingNames and reused by every later check.
     */
    @Nullable
    public Set<String> existingNames;

    @Override
    public void onAttach(@NonNull final Context context) {
        super.onAttach(context);

        //noinspection ConstantConditions
        listener = (PresetSaveListener) getParentFragment();
    }

    @Override
    public void onDetach() {
        super.onDetach();

        listener = null;
    }

    @Override
    public void onStart() {
        super.onStart();

        final Dialog dialog = requireDialog();

        // The AlertDialog inflates its content only when shown, which happens by onStart, so the
        // views are looked up here; requireViewById throws if an id is missing.
        layout = (TextInputLayout) DialogCompat.requireViewById(dialog, R.id.layout);
        editText = (TextInputEditText) DialogCompat.requireViewById(dialog, R.id.edit_text);
        editText.addTextChangedListener(this);

        // A fresh dialog clears both messages and loads the "name" argument; after recreation
        // isEditing is already true and the typed text is kept.
        if (!isEditing) {
            layout.setErrorEnabled(false);
            layout.setHelperTextEnabled(false);

            editText.setText(requireArguments().getString("name"));
            isEditing = true;
        }
        layout.setHint(getString(R.string.text_layout_hint_audio_effects_save_preset));
        editText.setInputType(InputType.TYPE_CLASS_TEXT |
                InputType.TYPE_TEXT_FLAG_AUTO_CORRECT | InputType.TYPE_TEXT_FLAG_CAP_WORDS);
        editText.setImeOptions(EditorInfo.IME_ACTION_DONE);

        // Checks the starting text even when no text change fires.
        updateSaveState();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Assumes onStart bound editText; otherwise this throws NullPointerException.
        Objects.requireNonNull(editText).removeTextChangedListener(this);
        editText = null;
        layout = null;
    }

    @Override
    public void afterTextChanged(@NonNull final Editable editable) {
        updateSaveState();
    }

    @Override
    public void onTextChanged(
            @NonNull final CharSequence text, final int start, final int before, final int count) {
    }

    @Override
    public void beforeTextChanged(@NonNull final CharSequence text, final int start,
            final int count, final int after) {
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable final Bundle state) {
        // Non-null state means the fragment is being recreated.
        isEditing = state != null;

        final MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(requireContext());
        builder.setTitle(R.string.dialog_title_audio_effects_save_preset);
        builder.setPositiveButton(android.R.string.ok, new DialogClickListener(this,
                DEFAULT_INDEX));

        // negative button without a listener, and the content view from a layout resource
        builder.setNegativeButton(android.R.string.cancel, null);
        builder.setView(R.layout.dialog_view_text_field_outlined_box_dense);
        return builder.create();
    }

    public void updateSaveState() {
        // Null while the views are unbound, which counts as empty below.
        final Editable text = Optional.ofNullable(editText)
                .map(s -> s.getText())
                .orElse(null);
        // Only null or zero length is empty; a name of spaces passes.
        final boolean isEmpty = TextUtils.isEmpty(text);

        // Runs only while an AlertDialog exists; it is mapped through SwitchFunction kind 12 and
        // the result given to a ViewConsumer built with kind 4 and the empty flag.
        Optional.ofNullable(getDialog())
                .filter(s -> s instanceof AlertDialog)
                .map(s -> (AlertDialog) s)
                .map(new SwitchFunction(12))
                .ifPresent(new ViewConsumer(4, isEmpty));

        if (layout != null) {
            layout.setError(isEmpty
                    ? getString(R.string.text_layout_error_audio_effects_save_preset_empty_name) : null);
            layout.setErrorEnabled(isEmpty);

            // Exact, case-sensitive match: with names {"Rock"}, typing "Rock" shows the helper
            // text but "rock" does not; this is a helper hint, not an error.
            final boolean exists = !isEmpty && getExistingNames().contains(
                    Objects.requireNonNull(text).toString());
            layout.setHelperText(exists ? getString(
                    R.string.text_layout_helper_text_audio_effects_save_preset_preset_exists) :
                    null);
            layout.setHelperTextEnabled(exists);
        }
    }

    @NonNull
    private Set<String> getExistingNames() {
        if (existingNames == null) {
            // A missing "names" array yields an empty set.
            final String[] names = requireArguments().getStringArray("names");
            existingNames = Optional.ofNullable(names)
                    .map(Arrays::asList)
                    .map(HashSet::new)
                    .map(Collections::unmodifiableSet)
                    .orElseGet(HashSet::new);
        }

        return existingNames;
    }
}
