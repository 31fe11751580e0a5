package app.audio.effects;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.collection.ArraySet;

/**
 * The saved presets: one string set per preset name, each entry "type:properties" of one effect
 * (see AudioEffectSession.describe).
 */
public final class SettingsStore implements SharedPreferences.OnSharedPreferenceChangeListener {
    /** Told the name of every preset that was saved or removed. */
    public interface Listener {
        void onPresetChanged(String presetName);
    }

    public final SharedPreferences preferences;
    // The same preferences, under the name some callers use.
    public final SharedPreferences prefs;
    public final ArraySet<Listener> listeners = new ArraySet<>();

    public SettingsStore(Context context) {
        this.preferences = this.prefs = context.getSharedPreferences("audio_effect_presets", Context.MODE_PRIVATE);
    }

    @Override
    public final void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        for (Listener listener : listeners.toArray(new Listener[0])) {
            listener.onPresetChanged(key);
        }
    }
}
