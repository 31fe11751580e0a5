/*
 * Base class for the main screen tests. Before each test it stores a fixed receiver name and
 * launches the app, and after each test it closes any sender and the app. play() turns the server
 * on and connects a sender on this machine. It sends metadata and a progress line, flushes to a
 * timestamp just ahead of the output, and pushes audio so the session is shown as playing. await()
 * polls the app's loopers and threads until a condition holds, with a time limit.
 */
package com.dalrato.norviren.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.preference.PreferenceManager;

import com.dalrato.norviren.AppRunner;
import com.dalrato.norviren.R;
import com.dalrato.norviren.service.RaopServer;
import com.google.android.material.materialswitch.MaterialSwitch;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import raop.RaopAudioHandler;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Shared setup of the main screen's tests: the toolbar's toggle turns the receiver on, and a sender
 * on this machine plays a track with metadata and progress.
 */
public abstract class ScreenSession {
    /**
     * Tests compare the displayed server name against this value.
     */
    static final String NAME = "Kitchen";

    AppRunner app;
    Sender sender;

    @Before
    public void launch() {
        Context context = RuntimeEnvironment.getApplication();
        // The name is committed before launch so the app already starts with it.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("RAOP_SERVER_NAME", NAME).commit();
        app = AppRunner.launch();
    }

    @After
    public void stop() throws Exception {
        // sender is only set once play() has run, so tests that never play have nothing to close.
        if (sender != null) {
            sender.close();
        }
        app.close();
    }

    /** Turns the receiver on from the toolbar and connects a sender playing a 200 s track at 75 s. */
    void play() throws Exception {
        MaterialSwitch toggle = (MaterialSwitch) shadowOf(app.activity.get()).getOptionsMenu().findItem(R.id.toggle_server).getActionView();
        toggle.performClick();
        // The server must be bound and showing the stored name before a sender can connect.
        await(() -> app.view(R.id.server_name) != null && NAME.equals(text(R.id.server_name))
                && app.service.get().server.connectionState == RaopServer.ConnectionState.BOUND,
                () -> "name " + text(R.id.server_name) + " " + app.service.get().server.connectionState);
        sender = new Sender();
        assertEquals(200, sender.start());
        // 44100 × 1000 frames is 1000 s at 44.1 kHz, used as the track's starting RTP time.
        long start = 44100L * 1000;
        assertEquals(200, sender.metadata("minm", "Blue in Green", "asar", "Miles Davis", "asal", "Kind of Blue"));
        // The progress line gives start, current and end times. The current time is 75 s past the
        // start and the end is 200 s past it, which gives 01:15 of 03:20.
        assertEquals(200, sender.text("progress: " + start + "/" + (start + 44100L * 75) + "/" + (start + 44100L * 200) + "\r\n"));
        // 22050 frames is half a second at 44.1 kHz beyond what the sink has written, so the
        // flushed stream starts just ahead of playback.
        long ahead = app.service.get().server.streamClients().findFirst().get().getPipeline().get(RaopAudioHandler.class)
                .getOutput().sink.getFramesWritten() + 22050;
        assertEquals(200, sender.request("FLUSH", null, null, "RTP-Info", "seq=1;rtptime=" + ahead));
        // Sends 20 packets of 352 frames each, 7040 frames in all, each timed one packet after the
        // last.
        for (int seq = 1; seq <= 20; seq++) {
            sender.audio(seq, ahead + 352L * seq);
        }
        // The title appears only once the sender's metadata reaches the screen.
        await(() -> app.view(R.id.title) != null && "Blue in Green".equals(text(R.id.title)));
    }

    String text(int id) {
        View view = app.view(id);
        // Returns an empty string rather than null, so callers can call startsWith, matches or
        // equals on the result without a null check.
        return view == null ? "" : String.valueOf(((TextView) view).getText());
    }

    /** Runs the main looper and background threads until the condition holds, for at most 15 s. */
    static void await(BooleanSupplier condition) {
        // Waits at most 15 s. The second overload adds the caller's state description to the
        // failure message.
        AppRunner.await(Duration.ofSeconds(15), () -> "condition not met in time", condition);
    }

    static void await(BooleanSupplier condition, java.util.function.Supplier<String> state) {
        AppRunner.await(Duration.ofSeconds(15), () -> "condition not met in time: " + state.get(), condition);
    }
}
