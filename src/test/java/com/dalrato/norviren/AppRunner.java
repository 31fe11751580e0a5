package com.dalrato.norviren;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.media.MediaBrowserServiceCompat;

import com.dalrato.norviren.activity.MainActivity;
import com.dalrato.norviren.service.RaopMediaBrowserService;
import com.dalrato.norviren.service.RaopServer;

import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.function.BooleanSupplier;
import java.util.function.Supplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowChoreographer;

/**
 * Plays Android's part for the start and the tests: puts the device's parts in place
 * ({@link DeviceHost}), creates the media browser service, lets a bind to it reach its binder, and
 * launches MainActivity from the launcher intent. The app's clock runs with real time while
 * {@link #run} lets it.
 */
public final class AppRunner {
    public final ServiceController<RaopMediaBrowserService> service;
    public final ActivityController<MainActivity> activity;

    private AppRunner(ServiceController<RaopMediaBrowserService> service, ActivityController<MainActivity> activity) {
        this.service = service;
        this.activity = activity;
    }

    /** A real time and the app's clock then: from there the app's clock follows real time. */
    static long anchorNanos = System.nanoTime();
    static long anchorMillis;

    public static AppRunner launch() {
        Application app = RuntimeEnvironment.getApplication();
        try {
            DeviceHost.install(app);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        anchorNanos = System.nanoTime();
        anchorMillis = SystemClock.uptimeMillis();
        Intent bind = new Intent(MediaBrowserServiceCompat.SERVICE_INTERFACE);
        ServiceController<RaopMediaBrowserService> service = Robolectric.buildService(RaopMediaBrowserService.class, bind).create();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, RaopMediaBrowserService.class), service.get().onBind(bind));
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        ActivityController<MainActivity> activity = Robolectric.buildActivity(MainActivity.class, launch).setup();
        idle();
        return new AppRunner(service, activity);
    }

    /**
     * Lets the given time pass as on a device: background threads go on, and the main looper's
     * clock follows the real time that passed, running its work as it falls due.
     */
    public static void run(Duration duration) {
        long end = System.nanoTime() + duration.toNanos();
        // Frames fall due on the clock, as a display's vsync does, instead of each moving it on.
        ShadowChoreographer.setPaused(true);
        try {
            do {
                idle();
                try {
                    Thread.sleep(20);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    return;
                }
                long now = System.nanoTime();
                long behind = anchorMillis + (now - anchorNanos) / 1_000_000 - SystemClock.uptimeMillis();
                if (behind > 0) {
                    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(behind));
                } else {
                    // Something moved the clock ahead (a test's jump): real time goes on from there.
                    anchorNanos = now;
                    anchorMillis = SystemClock.uptimeMillis();
                }
            } while (System.nanoTime() < end);
        } finally {
            // A frame asked for meanwhile is drawn now, as the tests' idle() calls expect.
            drawPendingFrame();
        }
    }

    /** Lets frames be drawn as they are asked for again, and draws one that is already due. */
    static void drawPendingFrame() {
        ShadowChoreographer.setPaused(false);
        long pending = ShadowChoreographer.getNextVsyncTimeNanos() - SystemClock.uptimeMillis() * 1_000_000;
        if (pending > 0) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofNanos(pending));
        }
    }

    /**
     * An activity's recreate (a theme change) as a device carries it out, also within {@link #run}:
     * the new activity starts in the chosen night mode, and its new window is laid out before it
     * takes the focus, so frames are drawn as asked for meanwhile.
     */
    @Implements(Activity.class)
    public static class Recreate extends ShadowActivity {
        private ActivityController<?> controller;

        @Override
        public <T extends Activity> void attachController(ActivityController controller) {
            super.attachController(controller);
            this.controller = controller;
        }

        @Implementation
        @Override
        protected void recreate() {
            if (controller == null) {
                super.recreate();
                return;
            }
            new Handler(Looper.getMainLooper()).post(() -> {
                // On a device AppCompat hands the new activity a context in the chosen night mode;
                // under Robolectric it changes the resources only in onCreate, after MainActivity's
                // splash screen has read its window's background.
                Resources resources = controller.get().getResources();
                Configuration configuration = new Configuration(resources.getConfiguration());
                int mode = AppCompatDelegate.getDefaultNightMode();
                configuration.uiMode = (configuration.uiMode & ~Configuration.UI_MODE_NIGHT_MASK)
                        | (mode == AppCompatDelegate.MODE_NIGHT_YES ? Configuration.UI_MODE_NIGHT_YES
                        : mode == AppCompatDelegate.MODE_NIGHT_NO ? Configuration.UI_MODE_NIGHT_NO
                        : Resources.getSystem().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK);
                resources.updateConfiguration(configuration, resources.getDisplayMetrics());
                boolean paused = ShadowChoreographer.isPaused();
                drawPendingFrame();
                try {
                    controller.recreate();
                } finally {
                    ShadowChoreographer.setPaused(paused);
                }
            });
        }
    }

    /** Runs the app in 50 ms steps until the condition holds; fails with the given message after the limit. */
    public static void await(Duration limit, Supplier<String> failure, BooleanSupplier condition) {
        for (long step = limit.toMillis() / 50; step > 0; step--) {
            run(Duration.ofMillis(50));
            if (condition.getAsBoolean()) {
                return;
            }
        }
        throw new AssertionError(failure.get());
    }

    /** Lets the service's server go (its port and threads), then ends the activity and the service. */
    public void close() {
        RaopServer server = service.get().server;
        if (server != null) {
            server.close(null).awaitUninterruptibly(10000);
            server.codecFactory.releaseExternalResources();
            server.executor.shutdownNow();
        }
        activity.pause().stop().destroy();
        service.destroy();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    public View view(int id) {
        return activity.get().findViewById(id);
    }

    /** Draws the activity's window into a PNG file. */
    public void savePng(String path) throws IOException {
        View root = activity.get().getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(path)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
