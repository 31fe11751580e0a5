package com.dalrato.norviren;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import android.support.v4.media.session.MediaControllerCompat;

import java.io.File;
import java.net.Socket;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The app's start as a user makes it: the launcher intent opens MainActivity, which binds the
 * service; the server is turned on from the toolbar's toggle and listens for the time given in
 * -Dnorviren.start.seconds (0 by default); then the main screen is saved as a PNG
 * (-Dnorviren.start.png, target/main-screen.png by default).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {

    @Test
    public void launcherOpensTheMainScreen() throws Exception {
        // Robolectric leaves out the system's media session service, which carries the screen's
        // commands to the service's session.
        SessionSystem sessions = SessionSystem.install(RuntimeEnvironment.getApplication());
        AppRunner app = AppRunner.launch();
        sessions.watch(app.service.get().mediaSession.getController());
        sessions.watch(MediaControllerCompat.getMediaController(app.activity.get()));
        View fragment = app.view(R.id.fragment_main);
        assertNotNull(fragment);
        shadowOf(app.activity.get()).getOptionsMenu().findItem(R.id.toggle_server).getActionView().performClick();
        AppRunner.run(Duration.ofSeconds(2));
        try (Socket rtsp = new Socket("127.0.0.1", 5000)) {
            assertTrue(rtsp.isConnected());
        }
        AppRunner.run(Duration.ofSeconds(Long.getLong("norviren.start.seconds", 0L)));
        File png = new File(System.getProperty("norviren.start.png", "target/main-screen.png"));
        app.savePng(png.getPath());
        assertTrue(png.length() > 0);
    }
}
