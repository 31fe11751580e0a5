package task;

import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * Runnable whose action is picked by kind.
 */
public final class TaskRunnable implements Runnable {
    public final int kind;
    public final Object target;

    public TaskRunnable(final int kind, final Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void run() {
        switch (kind) {
            // Kind 6: asks for the soft keyboard for the focused text field.
            case 6:
            default: {
                final View view = (View) target;
                final InputMethodManager imm = view.getContext().getSystemService(InputMethodManager.class);
                if (imm != null) {
                    imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
                }
                break;
            }
        }
    }
}
