/*
 * Runnable that makes a TextView visible for kind 0 and clears its focus for any other kind;
 * posting it defers that change until it runs.
 */
package app.callbacks;

import android.view.View;
import android.widget.TextView;

public final class TextViewRunnable implements Runnable {
    public final int kind;

    public final TextView view;

    public TextViewRunnable(TextView view, int kind) {
        this.kind = kind;
        this.view = view;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0 -> {
                this.view.setVisibility(View.VISIBLE);
            }
            default -> {
                this.view.clearFocus();
            }
        }
    }
}
