package app.callbacks2;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import app.activity.BackPressCallback;
import app.input.InputController;
import app.prefs.PreferenceStore;
import app.text.TextViewHelper;
import app.transition.DefaultViewTransition;
import app.transition.SceneTransitions;
import app.transition.ViewTransition;
import app.util.ValueConsumer;
import com.dalrato.norviren.fragment.MainFragment;

import java.util.Optional;

/**
 * Focus listener chosen by kind. Kind 0 needs a MainFragment; every other kind needs an
 * InputController.
 */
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
                BackPressCallback callback = fragment.backPressedCallback;
                // Back-press handling follows focus. The listener hears every change, even one
                // that repeats the current value.
                callback.enabled = hasFocus;
                ValueConsumer<Boolean> listener = callback.enabledListener;
                if (listener != null) {
                    listener.accept(hasFocus);
                }

                ViewTransition t = new DefaultViewTransition();
                if (fragment.serverNameLayout != null) {
                    t.addTarget(fragment.serverNameLayout);
                    // The transition begins before the counter toggles, so that change falls
                    // inside it. All of this is skipped when the layout is null.
                    SceneTransitions.beginDelayed((ViewGroup) fragment.o0(), t);
                    fragment.serverNameLayout.setCounterEnabled(hasFocus);
                }

                if (fragment.serverNameInput != null) {
                    Context context = fragment.y();
                    if (context != null) {
                        PreferenceStore prefs = PreferenceStore.fromContext(context);
                        Optional<String> serverName = prefs.findString(PreferenceStore.PreferenceKey.RAOP_SERVER_NAME, context);
                        if (hasFocus) {
                            // On focus, the field clears only when no name is stored. On blur, the
                            // stored name returns, or the ServiceSupplier default if none is
                            // stored.
                            if (serverName.isEmpty()) {
                                fragment.serverNameInput.setText(null);
                            }
                        } else {
                            TextViewHelper.setTextIfChanged(fragment.serverNameInput, serverName.orElseGet(new ServiceSupplier(context, 0)));
                        }
                    }
                }
                break;
            }
            default: {
                InputController controller = (InputController) value;
                // Recomputes and applies state on every focus change, gained or lost.
                controller.applyState(controller.computeState());
                break;
            }
        }
    }
}
