package app.callbacks2;

import androidx.fragment.app.Fragment;

import app.ui.BaseDialogFragment;
import java.util.Objects;

import java.util.concurrent.Callable;

public abstract class DialogHostFragment extends Fragment {
    public DialogHostFragment() {}

    /**
     * Does nothing while a fragment tagged DIALOG_IN_MAIN exists, so the callable runs only when
     * needed. An exception or null result from it becomes IllegalStateException.
     */
    public static void showDialogOnce(androidx.fragment.app.p_2 fm, Callable callable) {
        if (fm.C("DIALOG_IN_MAIN") != null) {
            return;
        }

        androidx.fragment.app.a_2 transaction = new androidx.fragment.app.a_2(fm);
        BaseDialogFragment dialog;
        try {
            dialog = (BaseDialogFragment) callable.call();
            Objects.requireNonNull(dialog);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        transaction.c();
        transaction.p = true;
        dialog.x0(transaction, "DIALOG_IN_MAIN");
    }

    /**
     * Never skips. Any existing DIALOG_IN_MAIN fragment is handed to the transaction, and the new
     * dialog reuses that tag.
     */
    public final int showDialog(androidx.fragment.app.p_2 fm, BaseDialogFragment dialog) {
        androidx.fragment.app.a_2 transaction = new androidx.fragment.app.a_2(fm);
        Fragment frag = fm.C("DIALOG_IN_MAIN");
        if (frag != null) {
            transaction.e(frag);
        }
        transaction.c();
        transaction.p = true;
        return dialog.x0(transaction, "DIALOG_IN_MAIN");
    }
}
