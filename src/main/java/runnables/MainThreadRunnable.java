package runnables;

import androidx.appcompat.app.AlertDialog;

import com.dalrato.norviren.R;

/**
 * Runnable whose action is picked by kind.
 */
public final class MainThreadRunnable implements Runnable {
    public final int kind;
    public final Object target;

    public MainThreadRunnable(final int kind, final Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void run() {
        switch (kind) {
            // Kind 5: the latency dialog's custom title could not be made, so it gets a plain one.
            case 5:
            default:
                ((AlertDialog.Builder) target).setTitle(R.string.title_dialog_user_latency);
                break;
        }
    }
}
