/*
 * Stores one change from the choice dialog. It finds the row's preference key through the
 * fragment's choices, lets the fragment's listener hear of the change first, and then writes the
 * boolean under the key's name.
 */
package purchase.dialog;

import android.content.SharedPreferences;

import java.util.Optional;
import java.util.function.Consumer;

import app.prefs.PreferenceStore;

public final class PreferenceSaver implements Consumer<PreferenceStore>
{
  public final ChoiceDialogFragment owner;

  public final int index;

  public final boolean checked;

  public PreferenceSaver(final ChoiceDialogFragment owner, final int index, final boolean checked) {

    this.owner = owner;
    this.index = index;
    this.checked = checked;
  }

  @Override
  public void accept(PreferenceStore store) {

    final ChoiceDialogFragment owner;

    owner = this.owner;

    final PreferenceStore.PreferenceKey key;

    key = owner.getChoices().get(this.index).second;

    final Boolean proceed;

    // With no listener attached the write still goes ahead, because the empty Optional falls back
    // to TRUE.
    proceed = Optional.ofNullable(owner.listener)
      .map(new ChoiceSelectionFunction(owner, key, this.checked))
      .orElse(Boolean.TRUE);

    if(proceed) {
      final SharedPreferences.Editor editor = store.prefs.edit();
      editor.putBoolean(key.keyName, this.checked);
      editor.apply();
    }
  }
}
