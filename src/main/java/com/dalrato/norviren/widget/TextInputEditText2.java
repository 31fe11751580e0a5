/*
 * Text field that can defer a focus-related task until its window gains focus, and lets one
 * listener intercept keys before the input method sees them. After pendingFocus is set, the next
 * moment the window has focus runs the deferred step once. If the view is focused then, a
 * TaskRunnable is posted, and the flag is cleared either way.
 */
package com.dalrato.norviren.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;

import com.google.android.material.textfield.TextInputEditText;

import task.TaskRunnable;

import java.util.Optional;

import java.lang.ref.WeakReference;

public final class TextInputEditText2 extends TextInputEditText {
    public static final int UNSET = 0;
    public boolean pendingFocus = false;
    /**
     * Held weakly so this field does not keep the listener alive; it starts as an empty reference,
     * so onKeyPreIme never dereferences a null field.
     */
    public WeakReference<KeyPreImeListener> keyPreImeListener = new WeakReference<>(null);

    public TextInputEditText2(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public final void onWindowFocusChanged(final boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        notifyFocusChanged();
    }

    public final void notifyFocusChanged() {
        if (hasWindowFocus() && pendingFocus) {
            if (isFocused()) {
                // Posting queues the task on the view's message queue, so it runs after the
                // current focus callback returns.
                post(new TaskRunnable(6, this));
            }
            pendingFocus = false;
        }
    }

    public void setOnKeyPreImeListener(final KeyPreImeListener listener) {
        keyPreImeListener = new WeakReference<>(listener);
    }

    @Override
    public final boolean onKeyPreIme(final int keyCode, final KeyEvent event) {
        // Consume the key if the listener handled it
        if (Optional.ofNullable(keyPreImeListener.get()).map(kpil -> kpil.handleKeyPreIme()).orElse(Boolean.FALSE)) {
            return true;
        }
        return super.onKeyPreIme(keyCode, event);
    }

    public interface KeyPreImeListener {
        boolean handleKeyPreIme();
    }
}
