package app.shortcuts;

import android.content.Context;
import android.os.AsyncTask;

import androidx.core.content.pm.ShortcutInfoCompat;
import androidx.core.content.pm.ShortcutManagerCompat;

import java.util.Arrays;

/**
 * Replaces the dynamic shortcuts with the given ones off the main thread; an empty array removes
 * them all.
 */
public final class ShortcutPublishTask extends AsyncTask<ShortcutInfoCompat, Void, Boolean> {
    public final Context context;

    public ShortcutPublishTask(Context context) {
        this.context = context.getApplicationContext();
    }

    @Override
    protected final Boolean doInBackground(ShortcutInfoCompat... shortcuts) {
        return ShortcutManagerCompat.setDynamicShortcuts(context, Arrays.asList(shortcuts));
    }
}
