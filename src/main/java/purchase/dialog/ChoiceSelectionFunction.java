/*
 * Tells a ChoiceListener that a preference key changed to a new boolean value, then reports true,
 * which PreferenceSaver takes as leave to write the value.
 */
package purchase.dialog;

import java.util.function.Function;

import app.prefs.PreferenceStore;

public final class ChoiceSelectionFunction implements Function<ChoiceDialogFragment.ChoiceListener, Boolean>
{
  public final ChoiceDialogFragment owner;

  public final PreferenceStore.PreferenceKey key;

  public final boolean checked;

  public ChoiceSelectionFunction(final ChoiceDialogFragment owner,
                                 final PreferenceStore.PreferenceKey key,
                                 final boolean checked) {

    this.owner = owner;
    this.key = key;
    this.checked = checked;
  }

  @Override
  public Boolean apply(ChoiceDialogFragment.ChoiceListener listener) {

    listener.onChoiceChanged(this.key, this.checked);
    // Always true, so a listener that is present never blocks the write; its callback runs before
    // the store is touched.
    return Boolean.TRUE;
  }
}
