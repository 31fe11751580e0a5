/*
 * Forwards each tick or untick in the choice dialog, with its row index and new state, to a
 * PreferenceSaver.
 */
package purchase.dialog;

import android.content.DialogInterface;

import java.util.Optional;

import app.prefs.PreferenceStore;

public final class ChoiceClickListener implements DialogInterface.OnMultiChoiceClickListener
{
  public final ChoiceDialogFragment owner;

  public ChoiceClickListener(final ChoiceDialogFragment owner) {
    this.owner = owner;
  }

  @Override
  public void onClick(DialogInterface dialog, int which, boolean isChecked) {

    final ChoiceDialogFragment owner;

    owner = this.owner;

    // Once the fragment is detached its context is null, and the change is dropped without being
    // stored.
    Optional.ofNullable(owner.getContext())
      .map(PreferenceStore::fromContext)
      .ifPresent(new PreferenceSaver(owner, which, isChecked));
  }
}
