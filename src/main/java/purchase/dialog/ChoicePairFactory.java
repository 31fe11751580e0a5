/*
 * Builds the (text resource ID, preference key) pair for a row index by reading two parallel
 * arrays at that index. The key array must be at least as long as the ID array, because
 * ChoiceDialogFragment runs indices up to the ID count.
 */
package purchase.dialog;

import android.util.Pair;

import java.util.function.IntFunction;

import app.prefs.PreferenceStore;

public final class ChoicePairFactory implements IntFunction<Pair<Integer, PreferenceStore.PreferenceKey>>
{
  public final int[] ids;

  public final PreferenceStore.PreferenceKey[] keys;

  public ChoicePairFactory(final int[] ids, final PreferenceStore.PreferenceKey[] keys) {

    this.ids = ids;
    this.keys = keys;
  }

  @Override
  public Pair<Integer, PreferenceStore.PreferenceKey> apply(int value) {
    return Pair.create(this.ids[value], this.keys[value]);
  }
}
