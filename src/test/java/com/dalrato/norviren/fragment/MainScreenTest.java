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

/** The main screen shows the sender's track, and a tap on the time switches duration and remaining. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest extends ScreenSession {

    @Test
    public void showsTheSessionAndTogglesRemainingTime() throws Exception {
        play();
        assertTrue(text(R.id.artist_album), text(R.id.artist_album).contains("Miles Davis"));
        assertTrue(text(R.id.artist_album), text(R.id.artist_album).contains("Kind of Blue"));
        await(() -> text(R.id.position).startsWith("01:1") && "03:20".equals(text(R.id.duration)),
                () -> text(R.id.position) + " " + text(R.id.duration) + " " + android.support.v4.media.session.MediaControllerCompat.getMediaController(app.activity.get()).getPlaybackState());

        app.view(R.id.duration).performClick();
        await(() -> text(R.id.duration).matches("\\D0?2:0\\d"), () -> text(R.id.position) + " " + text(R.id.duration)
                + PreferenceManager.getDefaultSharedPreferences(app.activity.get()).getAll());
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app.activity.get()).getBoolean("MAIN_SHOW_DURATION_AS_REMAINING", false));
        app.view(R.id.duration).performClick();
        await(() -> "03:20".equals(text(R.id.duration)), () -> text(R.id.position) + " " + text(R.id.duration)
                + PreferenceManager.getDefaultSharedPreferences(app.activity.get()).getAll());
    }
}
