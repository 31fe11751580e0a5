package dialog;

/**
 * Names the callback that dialogs report their buttons and dismissal to.
 */
public final class DialogHost {
    private DialogHost() {
    }

    /** Base of the dialogs' host callbacks (see MessageDialogFragment.DialogCallback). */
    public interface DialogCallback {
    }
}
