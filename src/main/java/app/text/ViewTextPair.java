/*
 * Pairs a View with a CharSequence, both stored as given and final.
 */
package app.text;

import android.view.View;

public final class ViewTextPair {
    public final View view;
    public final CharSequence text;

    public ViewTextPair(View view, CharSequence text) {
        this.view = view;
        this.text = text;
    }
}
