/*
 * Base fragment that shows dialogs under the shared tag "DIALOG_IN_MAIN", one at a time, each in a
 * transaction added to the back stack with reordering allowed, so a back press pops it.
 */
package app.callbacks2;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import java.util.Objects;

import java.util.concurrent.Callable;

public abstract class DialogHostFragment extends Fragment {
    public DialogHostFragment() {}

    /**
     * Leaves an existing tagged dialog in place. The factory runs only when no tagged dialog is
     * found, and any exception it throws, including the one for a null result, surfaces as
     * IllegalStateException.
     */
    public static void showDialogOnce(FragmentManager fm, Callable callable) {
        if (fm.findFragmentByTag("DIALOG_IN_MAIN") != null) {
            return;
        }

        FragmentTransaction transaction = fm.beginTransaction();
        DialogFragment dialog;
        try {
            dialog = (DialogFragment) callable.call();
            Objects.requireNonNull(dialog);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        transaction.addToBackStack(null);
        transaction.setReorderingAllowed(true);
        dialog.show(transaction, "DIALOG_IN_MAIN");
    }

    /**
     * Unlike showDialogOnce, this removes any current tagged fragment in the same transaction and
     * then shows the new one, returning the back-stack id from show.
     */
    public final int showDialog(FragmentManager fm, DialogFragment dialog) {
        FragmentTransaction transaction = fm.beginTransaction();
        Fragment frag = fm.findFragmentByTag("DIALOG_IN_MAIN");
        if (frag != null) {
            transaction.remove(frag);
        }
        transaction.addToBackStack(null);
        transaction.setReorderingAllowed(true);
        return dialog.show(transaction, "DIALOG_IN_MAIN");
    }
}
