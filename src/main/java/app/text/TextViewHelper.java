package app.text;

import android.widget.TextView;

public final class TextViewHelper {

    /**
     * Leaves the view untouched when k3.b.a reports the new text matches the current text.
     */
    public static void setTextIfChanged(final TextView textView, final CharSequence text) {
        if (k3.b.a(text, textView.getText())) {
            return;
        }

        textView.setText(text);
    }

    /**
     * Same check as above, but also applies the given buffer type.
     */
    public static void setTextIfChanged(final TextView textView, final CharSequence text,
                                        final TextView.BufferType type) {
        if (k3.b.a(text, textView.getText())) {
            return;
        }

        textView.setText(text, type);
    }
}
