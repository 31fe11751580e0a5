package purchase.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Pair;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import androidx.appcompat.app.AppCompatDialogFragment;

import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;
import java.util.stream.IntStream;
import java.util.stream.Stream;

import app.prefs.PreferenceStore;

/**
 * A dialog fragment which presents a list of preference boolean options for the user to choose.
 */
public final class ChoiceDialogFragment extends AppCompatDialogFragment {

  public static final int DEFAULT_CODE = 0;

  public ChoiceListener listener;

  /**
   * Looks up the listener among the parent fragment and the activity.
   */
  @Override
  public void onAttach(final Context context) {
    // The first of E and v() that implements ChoiceListener is kept; the listener is null if
    // neither does.
    super.onAttach(context);

    this.listener = Stream.of(this.getParentFragment(), this.getActivity())
      .filter(ChoiceListener.class::isInstance)
      .findFirst()
      .map(ChoiceListener.class::cast)
      .orElse(null);
  }

  @Override
  public void onDetach() {
    super.onDetach();

    // Cleared here, so a dismissal after T() notifies no listener.
    this.listener = null;
  }

  @Override
  public void onDismiss(final DialogInterface dialogInterface) {
    super.onDismiss(dialogInterface);

    Optional.ofNullable(this.listener)
      .ifPresent(ChoiceListener::onDismiss);
  }

  @Override
  public Dialog onCreateDialog(final Bundle savedInstanceState)
  {
    final Context context = this.requireContext();

    final PreferenceStore helper;

    helper = PreferenceStore.fromContext(context);

    final List<Pair<Integer, PreferenceStore.PreferenceKey>> items;

    items = this.getChoices();

    final CharSequence[] itemText;

    // Item texts and the checked array keep the order of getChoices, which the click index relies
    // on.
    itemText = items.stream()
      .mapToInt(pair -> pair.first)
      .mapToObj(this::getText)
      .toArray(CharSequence[]::new);

    final int itemCount = items.size();

    final boolean[] checked = new boolean[itemCount];

    IntStream.range(0, itemCount)
      .forEach(new ChoiceCheckedConsumer(checked, helper, items, context));

    final MaterialAlertDialogBuilder builder;

    builder = new MaterialAlertDialogBuilder(context);

    builder.setMultiChoiceItems(itemText, checked, new ChoiceClickListener(this));
    builder.setPositiveButton(android.R.string.ok, null);
    builder.setCancelable(true);

    int resourceId;

    // 0 means the argument is absent, since 0 is never a valid resource ID.
    resourceId = this.requireArguments().getInt("TITLE_RESOURCE_ID", 0);

    if(resourceId != 0) {
      builder.setTitle(resourceId);
    }

    resourceId = this.requireArguments().getInt("ICON_RESOURCE_ID", 0);

    if(resourceId != 0) {
      builder.setIcon(resourceId);
    }

    return builder.create();
  }

  /**
   * Converts the argument arrays into a list of (text resource ID, preference key) pairs.
   *
   *
   * @return a {@link List} of {@link Pair}.
   *
   *
   */
  public List<Pair<Integer, PreferenceStore.PreferenceKey>> getChoices() {

    final int[] resourceIds;

    // Both argument arrays must be present, or a NullPointerException is thrown; the text IDs set
    // the row count. For example, three text IDs with two keys fail at index 2.
    resourceIds = IntStream.of(this.requireArguments().getIntArray("CHOICE_TEXT_RESOURCE_IDS")).toArray();

    final PreferenceStore.PreferenceKey[] valueNames;

    valueNames = IntStream.of(this.requireArguments().getIntArray("CHOICE_PREFERENCE_KEYS"))
        .mapToObj(PreferenceStore.PreferenceKey::valueOf)
        .toArray(PreferenceStore.PreferenceKey[]::new);

    // The list is unmodifiable, and each call builds a new one from the arguments.
    return IntStream.range(0, resourceIds.length)
        .mapToObj(new ChoicePairFactory(resourceIds, valueNames))
        .collect(Collectors.toUnmodifiableList());
    }

  /**
   * The (text resource ID, preference key) pair of the row at index.
   */
  public Pair<Integer, PreferenceStore.PreferenceKey> itemAt(final int index) {
    return this.getChoices().get(index);
  }

  public interface ChoiceListener {

    /**
     * Callback to indicate that a preference choice has been made, before it is stored.
     *
     * @param valueName the preference key which has been affected.
     *
     * @param value the boolean value which has been selected.
     */
    void onChoiceChanged(final PreferenceStore.PreferenceKey valueName,
                         final boolean value);

    /**
     * An immediate callback that the dialog is being dismissed.
     */
    void onDismiss();
  }
}
