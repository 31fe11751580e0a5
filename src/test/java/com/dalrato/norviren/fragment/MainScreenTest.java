/*
 * Tests the main screen with a receiver that ScreenSession starts and feeds. The tests cover the
 * now-playing text with its duration or remaining time, the transport and slider controls reaching
 * a DACP remote, and renaming the receiver. They also check that the first-start privacy choice
 * dialog is shown once. Commands sent to the remote are checked by waiting for their request paths
 * on the DacpRemote. touch() simulates press durations so that taps and long presses can be told
 * apart.
 */
package com.dalrato.norviren.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.net.nsd.NsdManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.PreferenceManager;

import com.dalrato.norviren.AppRunner;
import com.dalrato.norviren.DacpRemote;
import com.dalrato.norviren.R;
import com.dalrato.norviren.service.RaopServer;

import java.time.Duration;

import app.prefs.PreferenceStore;
import purchase.dialog.ChoiceDialogFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNsdManager;

/**
 * The main screen: the first start's privacy choices, the sender's track with duration or remaining
 * time, and the transport buttons reaching the sender's remote.
 */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest extends ScreenSession {

    @Test
    public void showsTheSessionAndTogglesRemainingTime() throws Exception {
        play();
        // The assertion message is the field's actual text, so a failure shows what was displayed.
        assertTrue(text(R.id.artist_album), text(R.id.artist_album).contains("Miles Davis"));
        assertTrue(text(R.id.artist_album), text(R.id.artist_album).contains("Kind of Blue"));
        // The session starts 75 s into a 200 s track, so the position reads "01:1x" and the
        // duration reads 03:20.
        await(() -> text(R.id.position).startsWith("01:1") && "03:20".equals(text(R.id.duration)),
                () -> text(R.id.position) + " " + text(R.id.duration) + " " + android.support.v4.media.session.MediaControllerCompat.getMediaController(app.activity.get()).getPlaybackState());

        app.view(R.id.duration).performClick();
        // After the tap, the duration field shows the remaining time behind a non-digit prefix.
        // 200 − 75 = 125 s is 02:05, so a position between 1:11 and 1:20 shows 02:00–02:09.
        await(() -> text(R.id.duration).matches("\\D0?2:0\\d"), () -> text(R.id.position) + " " + text(R.id.duration)
                + PreferenceManager.getDefaultSharedPreferences(app.activity.get()).getAll());
        // The choice to show remaining time is kept in the default preferences under
        // MAIN_SHOW_DURATION_AS_REMAINING.
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app.activity.get()).getBoolean("MAIN_SHOW_DURATION_AS_REMAINING", false));
        app.view(R.id.duration).performClick();
        // A second tap switches back to the full duration.
        await(() -> "03:20".equals(text(R.id.duration)), () -> text(R.id.position) + " " + text(R.id.duration)
                + PreferenceManager.getDefaultSharedPreferences(app.activity.get()).getAll());
    }

    @Test
    public void transportButtonsReachTheSendersRemote() throws Exception {
        // The try block closes the remote even when an assertion fails.
        try (DacpRemote remote = new DacpRemote()) {
            play();
            remote.announce("0123456789ABCDEF");
            // The buttons only act once the sender's remote is known and advertises the volume and
            // playing-time properties the sliders need.
            await(() -> app.view(R.id.play_pause).isEnabled() && app.view(R.id.volume_up).isEnabled()
                    && app.service.get().activeServer != null && app.service.get().activeServer.capableProperties.containsAll(java.util.List.of("dmcp.volume", "dacp.playingtime")));
            app.view(R.id.play_pause).performClick();
            remote.await("/ctrl-int/1/playpause 12345");
            app.view(R.id.volume_up).performClick();
            remote.await("/ctrl-int/1/volumeup 12345");
            // Dragging the volume slider sets the receiver's volume and the sender's.
            MainFragment fragment = (MainFragment) app.activity.get().getSupportFragmentManager().findFragmentById(R.id.fragment_main);
            // Calls the volume slider's change listener directly with fromUser true, as a drag
            // would, to set the value 37.
            new app.callbacks2.SliderChangeListener(fragment, 0).onValueChange(fragment.volumeSlider, 37, true);
            // Gives the main looper a second to pass the change on before waiting for the remote's
            // request.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            remote.await("/ctrl-int/1/setproperty?dmcp.volume=37 12345");
            // Letting go of the position slider at 2:00 seeks the sender there.
            fragment.positionListener.onStartTrackingTouch(fragment.positionSlider);
            // The position slider is in seconds, so 120 is 2:00. It is sent to the sender in
            // milliseconds as 120000.
            fragment.positionSlider.setValue(120f);
            fragment.positionListener.onStopTrackingTouch(fragment.positionSlider);
            remote.await("/ctrl-int/1/setproperty?dacp.playingtime=120000 12345");
            // A slider value of 37 also sets the receiver's own client volume to 0.37.
            assertEquals(0.37f, app.service.get().server.getClientVolumes().findFirst().get(), 0.001f);

            // A tap on fast-forward skips to the next track; holding rewind seeks until it is let go.
            touch(R.id.fast_forward, 100);
            remote.await("/ctrl-int/1/nextitem 12345");
            // A 1500 ms hold on rewind starts seeking with beginrew, and releasing it sends
            // playresume.
            touch(R.id.rewind, 1500);
            remote.await("/ctrl-int/1/beginrew 12345");
            remote.await("/ctrl-int/1/playresume 12345");

            // The close button lets the sender go.
            app.view(R.id.close).performClick();
            // Closing drops the sender's connection, so the server ends with no clients.
            await(() -> app.service.get().server.getClientCount() == 0);
        }
    }

    /**
     * A tap on the speaker turns the receiver on; a name typed under it is cut to the counter's 32
     * characters and the receiver is announced under it.
     */
    @Test
    public void receiverIsStartedAndRenamedFromTheMainScreen() {
        // The speaker tap starts the server, which must be bound before the name can be published.
        app.view(R.id.speaker).performClick();
        await(() -> app.service.get().server.connectionState == RaopServer.ConnectionState.BOUND);
        EditText name = (EditText) app.view(R.id.server_name);
        name.requestFocus();
        // This name is 34 characters long. The limit of 32 keeps "Garden room by the old apple
        // tre".
        name.setText("Garden room by the old apple trees");
        // The Done action commits the typed name, as the keyboard's Done key would.
        name.onEditorAction(EditorInfo.IME_ACTION_DONE);
        ShadowNsdManager nsd = shadowOf(app.activity.get().getSystemService(NsdManager.class));
        // The service is registered with NSD under a name ending in "@" plus the shortened
        // receiver name.
        await(() -> nsd.getRegisteredServiceInfo(app.service.get().server) != null
                && nsd.getRegisteredServiceInfo(app.service.get().server).getServiceName().endsWith("@Garden room by the old apple tre"),
                () -> String.valueOf(nsd.getRegisteredServiceInfo(app.service.get().server)));
        // The shortened name is also what gets stored as RAOP_SERVER_NAME.
        assertEquals("Garden room by the old apple tre", PreferenceManager.getDefaultSharedPreferences(app.activity.get()).getString("RAOP_SERVER_NAME", null));
    }

    @Test
    public void firstStartAsksForThePrivacyChoicesOnce() {
        // On a first start the activity shows the choice dialog under the tag DIALOG.
        ChoiceDialogFragment dialog = (ChoiceDialogFragment) app.activity.get().getSupportFragmentManager().findFragmentByTag("DIALOG");
        AlertDialog alert = (AlertDialog) dialog.getDialog();
        ListView choices = alert.getListView();
        // Only the first row is checked before confirming. As the assertions below require, that
        // row stores the CRASHLYTICS key as true and leaves ANALYTICS false.
        choices.performItemClick(choices.getChildAt(0), 0, choices.getItemIdAtPosition(0));
        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppRunner.idle();
        PreferenceStore store = PreferenceStore.fromContext(app.activity.get());
        assertTrue(store.getBoolean(PreferenceStore.PreferenceKey.CRASHLYTICS, app.activity.get()));
        assertFalse(store.getBoolean(PreferenceStore.PreferenceKey.ANALYTICS, app.activity.get()));

        // Moves the activity through a full stop and restart. Once the choices are stored, the
        // dialog must not be shown again.
        app.activity.pause().stop().start().resume();
        AppRunner.idle();
        assertNull(app.activity.get().getSupportFragmentManager().findFragmentByTag("DIALOG"));
    }

    /** Presses the view for the given time, then lets the tap or long press be recognised. */
    void touch(int id, long millis) {
        // Both events are dispatched at the view's centre with the same down time, forming one
        // gesture.
        View view = app.view(id);
        long down = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, view.getWidth() / 2f, view.getHeight() / 2f, 0));
        // The main looper's clock advances by the press length, so a long press is recognised for
        // long holds and not for short ones.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        view.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, view.getWidth() / 2f, view.getHeight() / 2f, 0));
        // The extra 500 ms lets click or release handlers run before the caller waits on the
        // remote.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }
}
