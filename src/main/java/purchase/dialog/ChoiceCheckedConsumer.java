/*
 * Fills the checked-state array of a multi-choice dialog: for each row index it receives, it reads
 * the boolean preference named by that row's key and stores it at the same index.
 * ChoiceDialogFragment runs it over every index from 0 to the item count before it builds the
 * dialog, so the array and the list must have the same length.
 */
package purchase.dialog;

import android.content.Context;
import android.util.Pair;

import java.util.List;
import java.util.function.IntConsumer;

import app.prefs.PreferenceStore;

public final class ChoiceCheckedConsumer implements IntConsumer
{
  public final boolean[] checked;

  public final PreferenceStore helper;

  public final List<Pair<Integer, PreferenceStore.PreferenceKey>> items;

  public final Context context;

  public ChoiceCheckedConsumer(final boolean[] checked,
                               final PreferenceStore helper,
                               final List<Pair<Integer, PreferenceStore.PreferenceKey>> items,
                               final Context context) {

    this.checked = checked;
    this.helper = helper;
    this.items = items;
    this.context = context;
  }

  @Override
  public void accept(int index) {

    final PreferenceStore.PreferenceKey key;

    key = this.items.get(index).second;

    this.checked[index] = this.helper.getBoolean(key, this.context);
  }
}
