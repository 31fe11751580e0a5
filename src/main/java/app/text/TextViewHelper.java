/*
 * Skips setText when the new text matches the current text. TextUtils.equals compares character
 * contents and treats two nulls as equal.
 */
package app.text;

import android.text.TextUtils;
import android.widget.TextView;

public final class TextViewHelper {

    public static void setTextIfChanged(final TextView textView, final CharSequence text) {
        // A SpannableString "abc" equals a plain "abc" here, so new spans on identical characters
        // are not applied.
        if (TextUtils.equals(text, textView.getText())) {
            return;
        }

        textView.setText(text);
    }

    public static void setTextIfChanged(final TextView textView, final CharSequence text,
                                        final TextView.BufferType type) {
        if (TextUtils.equals(text, textView.getText())) {
            return;
        }

        textView.setText(text, type);
    }

    /**
     * Delegates so that plain setText callers also skip redundant updates.
     */
    public static void setText(final TextView textView, final CharSequence text) {
        setTextIfChanged(textView, text);
    }

    public static void setText(final TextView textView, final CharSequence text,
                               final TextView.BufferType type) {
        setTextIfChanged(textView, text, type);
    }
}
