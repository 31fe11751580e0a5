package com.dalrato.norviren;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import java.io.File;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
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
        AppRunner app = AppRunner.launch();
        View fragment = app.view(R.id.fragment_main);
        assertNotNull(fragment);
        AppRunner.run(Duration.ofSeconds(Long.getLong("norviren.start.seconds", 0L)));
        File png = new File(System.getProperty("norviren.start.png", "target/main-screen.png"));
        app.savePng(png.getPath());
        assertTrue(png.length() > 0);
    }
}
