package com.dalrato.norviren;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;

import com.getkeepsafe.taptargetview.TapTargetView;

import java.io.File;
import java.net.Socket;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The app's start as a user makes it: the launcher intent opens MainActivity, which binds the
 * service; the server is turned on from the toolbar's toggle and listens for the time given in
 * -Dnorviren.start.seconds (0 by default), while a sender on this machine may stream to it; then
 * the first-use hints are tapped away and the main screen is saved as a PNG (-Dnorviren.start.png,
 * target/main-screen.png by default), on a phone-sized screen.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp")
public class StartTest {

    @Test
    public void launcherOpensTheMainScreen() throws Exception {
        AppRunner app = AppRunner.launch();
        View fragment = app.view(R.id.fragment_main);
        assertNotNull(fragment);
        shadowOf(app.activity.get()).getOptionsMenu().findItem(R.id.toggle_server).getActionView().performClick();
        AppRunner.run(Duration.ofSeconds(2));
        try (Socket rtsp = new Socket("127.0.0.1", 5000)) {
            assertTrue(rtsp.isConnected());
        }
        AppRunner.run(Duration.ofSeconds(Long.getLong("norviren.start.seconds", 0L)));
        // The first-use hints are tapped away, as a user does, before the screen is saved.
        ViewGroup decor = (ViewGroup) app.activity.get().getWindow().getDecorView();
        for (int step = 0; step < 20; step++) {
            View hint = null;
            for (int index = 0; index < decor.getChildCount(); index++) {
                hint = decor.getChildAt(index) instanceof TapTargetView ? decor.getChildAt(index) : hint;
            }
            if (hint == null) {
                break;
            }
            hint.performClick();
            AppRunner.run(Duration.ofMillis(500));
        }
        File png = new File(System.getProperty("norviren.start.png", "target/main-screen.png"));
        app.savePng(png.getPath());
        assertTrue(png.length() > 0);
    }
}
