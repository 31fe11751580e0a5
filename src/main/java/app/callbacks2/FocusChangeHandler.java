/*
 * Reacts to focus changes on the server name field; only kind 0 has behavior, and every other kind
 * does nothing. Gaining focus enables the back callback, shows the character counter with an
 * animated transition, and clears the field when no name is stored. Losing focus disables the
 * callback, hides the counter, and puts back the stored name or a ServiceSupplier default.
 */
package app.callbacks2;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.activity.OnBackPressedCallback;
import androidx.transition.AutoTransition;
import androidx.transition.Transition;
import androidx.transition.TransitionManager;

import app.prefs.PreferenceStore;
import app.text.TextViewHelper;
import com.dalrato.norviren.fragment.MainFragment;

import java.util.Optional;

public final class FocusChangeHandler implements View.OnFocusChangeListener {
    public final int kind;
    public final Object value;
    public FocusChangeHandler(int kind, Object value) {
        this.kind = kind;
        this.value = value;
    }

    public void onFocusChange(View v, boolean hasFocus) {
        int kind = this.kind;
        Object value = this.value;
        switch (kind) {
            case 0: {
                MainFragment fragment = (MainFragment) value;
                OnBackPressedCallback callback = fragment.backPressedCallback;
                // Tying the back callback to focus means back presses are intercepted only while
                // the field has focus.
                callback.setEnabled(hasFocus);

                Transition t = new AutoTransition();
                if (fragment.serverNameLayout != null) {
                    t.addTarget(fragment.serverNameLayout);
                    // The transition starts before the counter changes so that the change is
                    // animated; requireView throws if the fragment has no view.
                    TransitionManager.beginDelayedTransition((ViewGroup) fragment.requireView(), t);
                    fragment.serverNameLayout.setCounterEnabled(hasFocus);
                }

                if (fragment.serverNameInput != null) {
                    Context context = fragment.getContext();
                    if (context != null) {
                        PreferenceStore prefs = PreferenceStore.fromContext(context);
                        Optional<String> serverName = prefs.findString(PreferenceStore.PreferenceKey.RAOP_SERVER_NAME, context);
                        if (hasFocus) {
                            // With no stored name the field is emptied on focus so editing starts
                            // blank; a stored name is left as shown.
                            if (serverName.isEmpty()) {
                                fragment.serverNameInput.setText(null);
                            }
                        } else {
                            // Restores the displayed value, which is the stored name or else the
                            // ServiceSupplier(context, 0) value, undoing the clear done on focus
                            // gain.
                            TextViewHelper.setTextIfChanged(fragment.serverNameInput, serverName.orElseGet(new ServiceSupplier(context, 0)));
                        }
                    }
                }
                break;
            }
        }
    }
}
