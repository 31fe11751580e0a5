/*
 * Reacts to preference changes for a themed activity. Raw SharedPreferences changes are handed to
 * OptionalHelper.dispatchChange along with this listener. Typed key changes reach
 * onPreferenceChanged, where a single key re-resolves the app-wide night mode.
 */
package app.callbacks;

import android.content.SharedPreferences;

import androidx.appcompat.app.AppCompatDelegate;

import util.OptionalHelper;
import app.prefs.PreferenceStore;

import com.dalrato.norviren.app.MyApplication;

public final class PrefsChangeListener implements PreferenceStore.PreferenceChangeListener
{
    public final ThemedActivity context;

    public PrefsChangeListener(ThemedActivity context)
    {
        this.context = context;
    }

    /**
     * Refresh requests are ignored.
     */
    @Override
    public final void onRefresh()
    {
    }

    @Override
    public final void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key)
    {
        OptionalHelper.dispatchChange(this, sharedPreferences, key);
    }

    @Override
    public final void onPreferenceChanged(SharedPreferences sharedPreferences, PreferenceStore.PreferenceKey key)
    {
        final ThemedActivity context = this.context;
        // Matches the key by enum position, so reordering PreferenceKey changes which key triggers
        // this.
        if(key.ordinal() == 9)
        {
            final PreferenceStore store = new PreferenceStore(sharedPreferences);
            // apply theme settings
            AppCompatDelegate.setDefaultNightMode(MyApplication.resolveNightMode(context.getApplicationContext(), store));
        }
    }
}
