/*
 * An AsyncTask whose background step calls ShortcutManagerCompat.removeAllDynamicShortcuts on the
 * application context and returns no result.
 */
package app.shortcuts;

import android.content.Context;
import android.os.AsyncTask;

import androidx.core.content.pm.ShortcutManagerCompat;

/**
 * Removes the app's dynamic shortcuts off the main thread.
 */
public final class ShortcutClearer extends AsyncTask<Void, Void, Void> {
    public final Context context;

    public ShortcutClearer(Context context) {
        // Keeps the application context rather than the caller's, so the task holds no activity
        // while it runs.
        this.context = context.getApplicationContext();
    }

    @Override
    protected final Void doInBackground(Void... voids) {
        ShortcutManagerCompat.removeAllDynamicShortcuts(context);
        return null;
    }
}
