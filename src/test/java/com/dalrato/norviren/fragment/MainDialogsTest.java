/*
 * Checks that the main screen's user latency dialog writes its value into the running server. A
 * session is played, and the dialog is opened from the options menu. Its slider, step buttons and
 * enable switch are then driven in turn, and after each step the test waits for the server's
 * userLatency or userLatencyEnabled to follow.
 */
package com.dalrato.norviren.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import androidx.preference.PreferenceManager;

import com.dalrato.norviren.R;
import com.dalrato.norviren.service.RaopServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The main screen's dialogs: the user latency dialog reaches the service's server. */
@RunWith(RobolectricTestRunner.class)
public class MainDialogsTest extends ScreenSession {

    @Test
    public void latencyDialogChangesTheServersLatency() throws Exception {
        play();
        android.view.MenuItem item = shadowOf(app.activity.get()).getOptionsMenu().findItem(R.id.adjust_user_latency);
        // Selects the menu item the way the options panel would, which opens the latency dialog as
        // a child of the main fragment.
        app.activity.get().onMenuItemSelected(android.view.Window.FEATURE_OPTIONS_PANEL, item);
        MainFragment fragment = (MainFragment) app.activity.get().getSupportFragmentManager().findFragmentById(R.id.fragment_main);
        // The lookup is repeated on every call because the dialog fragment and its views are
        // created later, on the main looper.
        java.util.function.Supplier<app.latency.UserLatencyDialogFragment> dialog = () -> fragment.getChildFragmentManager().getFragments().stream()
                .filter(f -> f instanceof app.latency.UserLatencyDialogFragment).map(f -> (app.latency.UserLatencyDialogFragment) f)
                .findFirst().orElse(null);
        // A non-null slider means the dialog's view has been built, so its controls can be used.
        await(() -> dialog.get() != null && dialog.get().slider != null, () -> String.valueOf(fragment.getChildFragmentManager().getFragments()));
        RaopServer server = app.service.get().server;
        // the slider reports a drag into the middle of its range, as it does under the user's finger
        float value = Math.round((dialog.get().slider.getValueFrom() + dialog.get().slider.getValueTo()) * 500f) / 1000f;
        dialog.get().slider.setValue(value);
        // setValue alone reports the change as not coming from the user, so the listener is also
        // called with fromUser true.
        dialog.get().onValueChange(dialog.get().slider, value, true);
        await(() -> Math.abs(server.userLatency - value) < 1e-3, () -> "latency " + server.userLatency + " wanted " + value);
        // the step buttons move the latency by a thousandth, and the server follows
        dialog.get().decreaseButton.performClick();
        // One decrease step lowers the latency by 0.001. The tighter 1e-4 tolerance tells a single
        // step apart from none or two.
        await(() -> Math.abs(server.userLatency - (value - 0.001)) < 1e-4, () -> "after decrease " + server.userLatency);
        dialog.get().increaseButton.performClick();
        await(() -> Math.abs(server.userLatency - value) < 1e-4, () -> "after increase " + server.userLatency);
        // The switch is toggled twice and must end in its starting state, whichever state the
        // server began in.
        boolean enabled = server.userLatencyEnabled;
        dialog.get().enableSwitch.performClick();
        await(() -> server.userLatencyEnabled != enabled, () -> "enabled " + server.userLatencyEnabled);
        dialog.get().enableSwitch.performClick();
        await(() -> server.userLatencyEnabled == enabled, () -> "enabled " + server.userLatencyEnabled);
    }
}
