/*
 * Persists and applies a preset number for the platform preset reverb, stored in preferences as an
 * int under PRESET and handed to the effect as a short. Each override handles PRESET and leaves
 * the enabled state and other base keys to AudioEffectSession. newEffect creates the reverb with
 * priority 0 on the given session and applies ENABLED and PRESET. The stored number reaches
 * setPreset as it is, with no clamping.
 */
package app.audio.effects;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.audiofx.AudioEffect;
import android.media.audiofx.PresetReverb;
import android.os.Bundle;

import java.util.Objects;
import java.util.Set;
import java.util.stream.Stream;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class PresetReverbSettings extends AudioEffectSession {
    public static final Set<String> PRESET_KEYS = Set.of("PRESET");

    public PresetReverbSettings(Context context) {
        super(context, AudioEffect.EFFECT_TYPE_PRESET_REVERB);
    }

    @Override // app.audio.effects.AudioEffectSession
    public final void applySettings(AudioEffect audioEffect, Collection collection) {
        PresetReverb presetReverb = (PresetReverb) audioEffect;
        super.applySettings(presetReverb, collection);
        if (collection.contains("PRESET")) {
            // A missing key applies preset 0.
            presetReverb.setPreset((short) this.prefs.getInt("PRESET", 0));
        }
    }

    @Override // app.audio.effects.AudioEffectSession
    public final Bundle createBundle(int i, AudioEffect audioEffect) {
        Bundle bundle = super.createBundle(2, (PresetReverb) audioEffect);
        // Narrowed to short so that writeToPrefs can read it back with getShort.
        bundle.putShort("PRESET", (short) this.prefs.getInt("PRESET", 0));
        return bundle;
    }

    @Override // app.audio.effects.AudioEffectSession
    public final Map parseValues(List list) {
        Map map = super.parseValues(list);
        map.putAll(AudioEffectSession.selectValues(list, PRESET_KEYS));
        return map;
    }

    @Override // app.audio.effects.AudioEffectSession
    public final AudioEffect newEffect(int i) {
        PresetReverb presetReverb = new PresetReverb(0, i);
        applyToNewEffect(presetReverb, Arrays.asList("ENABLED", "PRESET"));
        return presetReverb;
    }

    @Override // app.audio.effects.AudioEffectSession
    public final SharedPreferences.Editor writeFromString(SharedPreferences.Editor editor, String str) {
        Map values = parseValues(str == null ? Collections.emptyList() : AudioEffectSession.parseEntries(str));
        for (String key : PRESET_KEYS) {
            String value = (String) values.get(key);
            key.getClass();
            // Rejects keys other than PRESET; extending PRESET_KEYS needs a branch here.
            if (!key.equals("PRESET")) {
                throw new IllegalStateException();
            }
            // Absent, non-numeric or out-of-short-range text stores 0; for example, "70000" fails
            // parseShort.
            short preset = 0;
            try {
                preset = Short.parseShort(value);
            } catch (NumberFormatException | NullPointerException e) {
            }
            editor.putInt("PRESET", preset);
        }
        super.writeFromString(editor, str);
        return editor;
    }

    @Override // app.audio.effects.AudioEffectSession
    public final String getSummary() {
        Bundle bundle = getBundle();
        Stream stream = bundle.keySet().stream();
        Set<String> keys = PRESET_KEYS;
        Objects.requireNonNull(keys);
        String entries = AudioEffectSession.formatEntries(stream.filter(new KeyFilter(keys, 2)).map(new BundleValueMapper(2, bundle)));
        return AudioEffectSession.joinSections(Stream.concat(Stream.of(super.getSummary()), Stream.of(entries)));
    }

    @Override // app.audio.effects.AudioEffectSession
    public final void writeToPrefs(SharedPreferences.Editor editor, Bundle bundle) {
        if (bundle.containsKey("PRESET")) {
            // A bundle without the key keeps the stored preset.
            editor.putInt("PRESET", bundle.getShort("PRESET"));
        }
        super.writeToPrefs(editor, bundle);
    }
}
