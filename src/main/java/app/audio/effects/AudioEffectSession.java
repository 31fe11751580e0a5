package app.audio.effects;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.audiofx.AudioEffect;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;

import androidx.collection.ArraySet;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import app.audioeffects.SwitchFunction;
import app.audioeffects.ValueMapper;

/**
 * The stored properties of one effect type, kept in their own preferences file, and the live
 * AudioEffect they are applied to. Properties are written as "key=value" entries joined by ",",
 * the form presets keep after "type:".
 */
public abstract class AudioEffectSession implements SharedPreferences.OnSharedPreferenceChangeListener {
    /** Keys every effect stores. */
    public static final Set<String> NAMES = Set.of("ENABLED");

    /** Told about every changed property, see onSharedPreferenceChanged. */
    public interface Listener {
        void onSettingChanged(AudioEffectSession settings, String key);
    }

    public final UUID type;
    public final SharedPreferences prefs;
    public final ArraySet<Listener> listeners = new ArraySet<>();
    // Callers name the type, the preferences and the listeners in several ways; these are the
    // same objects.
    public final UUID uuid, id, sessionId;
    public final SharedPreferences preferences, settings, extras;
    public final ArraySet<Listener> serviceRefs = listeners;

    public AudioEffectSession(Context context, UUID type) {
        this.type = type;
        this.uuid = this.id = this.sessionId = type;
        this.prefs = context.getSharedPreferences("audio_effect_" + type, Context.MODE_PRIVATE);
        this.preferences = this.settings = this.extras = this.prefs;
    }

    public static Map<String, String> selectValues(List<Pair<String, String>> list, Set<String> keys) {
        // An entry repeating a key keeps the first value.
        Map<String, String> map = new HashMap<>();
        for (Pair<String, String> pair : list) {
            if (keys.contains(pair.first) && !map.containsKey(pair.first)) {
                map.put(pair.first, pair.second);
            }
        }
        return map;
    }

    public static List<Pair<String, String>> parseEntries(String str) {
        List<Pair<String, String>> list = new ArrayList<>();
        ValueMapper entryParser = new ValueMapper(12);
        for (String entry : str.split(",")) {
            Pair<String, String> pair = (Pair<String, String>) entryParser.apply(entry);
            if (pair != null) {
                list.add(pair);
            }
        }
        return list;
    }

    public static String formatEntries(Stream<Pair<String, Object>> entries) {
        return TextUtils.join(",", entries.map(new SwitchFunction(25)).collect(Collectors.toList()));
    }

    public static String joinSections(Stream<String> sections) {
        return TextUtils.join(",", sections.filter(section -> !TextUtils.isEmpty(section)).collect(Collectors.toList()));
    }

    public void applySettings(AudioEffect audioEffect, Collection collection) {
        if (collection.contains("ENABLED")) {
            audioEffect.setEnabled(prefs.getBoolean("ENABLED", false));
        }
    }

    public final void apply(AudioEffect audioEffect, Collection collection) {
        applySettings(audioEffect, collection);
    }

    /**
     * Applies the stored settings to an effect that newEffect has just made. Nothing else holds it
     * yet, so one that they fail on is released before the exception goes on.
     */
    public final void applyToNewEffect(AudioEffect audioEffect, Collection collection) {
        try {
            applySettings(audioEffect, collection);
        } catch (RuntimeException e) {
            audioEffect.release();
            throw e;
        }
    }

    /** The stored properties; i sizes the bundle for the subclass's own keys. */
    public Bundle createBundle(int i, AudioEffect audioEffect) {
        Bundle bundle = new Bundle(i + 1);
        bundle.putBoolean("ENABLED", prefs.getBoolean("ENABLED", false));
        return bundle;
    }

    public final Bundle withAudioEffect(int i, AudioEffect audioEffect) {
        return createBundle(i, audioEffect);
    }

    public final Bundle getBundle() {
        return createBundle(0, null);
    }

    public Map parseValues(List list) {
        return selectValues(list, NAMES);
    }

    public abstract AudioEffect newEffect(int audioSessionId);

    public final AudioEffect createEffect(int audioSessionId) {
        return newEffect(audioSessionId);
    }

    public SharedPreferences.Editor writeFromString(SharedPreferences.Editor editor, String str) {
        Map values = parseValues(str == null ? java.util.Collections.emptyList() : parseEntries(str));
        editor.putBoolean("ENABLED", Boolean.parseBoolean((String) values.get("ENABLED")));
        return editor;
    }

    public String getSummary() {
        Bundle bundle = getBundle();
        return formatEntries(bundle.keySet().stream().filter(NAMES::contains).map(key -> Pair.create(key, bundle.get(key))));
    }

    public final String describe() {
        return getSummary();
    }

    public void writeToPrefs(SharedPreferences.Editor editor, Bundle bundle) {
        if (bundle.containsKey("ENABLED")) {
            editor.putBoolean("ENABLED", bundle.getBoolean("ENABLED"));
        }
    }

    public final void applyBundle(SharedPreferences.Editor editor, Bundle bundle) {
        writeToPrefs(editor, bundle);
    }

    @Override
    public final void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        for (Listener listener : listeners.toArray(new Listener[0])) {
            listener.onSettingChanged(this, key);
        }
    }
}
