package com.dalrato.norviren;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import androidx.media.MediaBrowserServiceCompat;

import com.dalrato.norviren.activity.MainActivity;
import com.dalrato.norviren.service.RaopMediaBrowserService;

import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.function.BooleanSupplier;
import java.util.function.Supplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

/**
 * Plays Android's part for the start and the tests: creates the media browser service, lets a
 * bind to it reach its binder, and launches MainActivity from the launcher intent.
 */
public final class AppRunner {
    public final ServiceController<RaopMediaBrowserService> service;
    public final ActivityController<MainActivity> activity;

    private AppRunner(ServiceController<RaopMediaBrowserService> service, ActivityController<MainActivity> activity) {
        this.service = service;
        this.activity = activity;
    }

    public static AppRunner launch() {
        Application app = RuntimeEnvironment.getApplication();
        Intent bind = new Intent(MediaBrowserServiceCompat.SERVICE_INTERFACE);
        ServiceController<RaopMediaBrowserService> service = Robolectric.buildService(RaopMediaBrowserService.class, bind).create();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, RaopMediaBrowserService.class), service.get().onBind(bind));
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        ActivityController<MainActivity> activity = Robolectric.buildActivity(MainActivity.class, launch).setup();
        idle();
        return new AppRunner(service, activity);
    }

    /** Runs the main looper's due work, and lets background threads go on for the given time. */
    public static void run(Duration duration) {
        long end = System.nanoTime() + duration.toNanos();
        do {
            idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
            idle();
        } while (System.nanoTime() < end);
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
