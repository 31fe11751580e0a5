/*
 * Persists and applies a single target gain for the platform loudness enhancer, stored in
 * preferences as an int under TARGET_GAIN. newEffect builds the enhancer and applies the gain
 * together with the enabled state. applySettings clamps the gain into gainRange before handing it
 * to the effect, while the bundle, text and bundle-to-preferences paths copy it unclamped. Every
 * override delegates base keys to AudioEffectSession.
 */
package app.audio.effects;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.audiofx.AudioEffect;
import android.media.audiofx.LoudnessEnhancer;
import android.os.Bundle;
import android.util.Range;

import java.util.Objects;
import java.util.Set;
import java.util.stream.Stream;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

import config.Config;
import config.ConfigKey;
import audio.AudioCapabilities;

public final class LoudnessSettings extends AudioEffectSession {
    /**
     * The only key this class adds; writeFromString throws for any other, so a new key needs its
     * own branch there.
     */
    public static final Set<String> TARGET_GAIN_KEYS = Set.of("TARGET_GAIN");
    /**
     * Allowed gain from config, fixed at construction; used for clamping and as the parse
     * fallback.
     */
    public final Range<Integer> gainRange;

    public LoudnessSettings(Context context) {
        super(context, AudioEffect.EFFECT_TYPE_LOUDNESS_ENHANCER);
        this.gainRange = computeGainRange();
    }

    /**
     * The lower bound is always 0; a zero or negative config value gives [0, 1], for example -200
     * becomes 0 after max and then upper 1.
     */
    public static Range<Integer> computeGainRange() {
        int max = Math.max(0, (int) Config.getNumber(ConfigKey.AUDIO_EFFECT_LOUDNESS_ENHANCER_TARGET_GAIN_UPPER_RANGE_MILLIBELS, AudioCapabilities.getInstance()));
        // An empty upper bound would make the range degenerate
        return Range.create(0, Integer.valueOf(max != 0 ? max : 1));
    }

    @Override // app.audio.effects.AudioEffectSession
    public final void applySettings(AudioEffect audioEffect, Collection collection) {
        applySettings((LoudnessEnhancer) audioEffect, collection);
    }

    /**
     * Clamping happens only on the way to the effect, so with range [0, 1000] a stored 1500 is
     * applied as 1000 but stays 1500 in preferences.
     */
    public final void applySettings(LoudnessEnhancer loudnessEnhancer, Collection<String> collection) {
        super.applySettings(loudnessEnhancer, collection);
        if (collection.contains("TARGET_GAIN")) {
            Integer targetGain = Integer.valueOf(this.prefs.getInt("TARGET_GAIN", 0));
            loudnessEnhancer.setTargetGain(this.gainRange.clamp(targetGain).intValue());
        }
    }

    @Override // app.audio.effects.AudioEffectSession
    public final Bundle createBundle(int i, AudioEffect audioEffect) {
        Bundle bundle = super.createBundle(2, (LoudnessEnhancer) audioEffect);
        // Reports the raw stored gain, not the clamped one.
        bundle.putInt("TARGET_GAIN", this.prefs.getInt("TARGET_GAIN", 0));
        return bundle;
    }

    @Override // app.audio.effects.AudioEffectSession
    public final Map parseValues(List list) {
        Map map = super.parseValues(list);
        map.putAll(AudioEffectSession.selectValues(list, TARGET_GAIN_KEYS));
        return map;
    }

    @Override // app.audio.effects.AudioEffectSession
    public final AudioEffect newEffect(int i) {
        // Uses the constructor that takes only the audio session.
        LoudnessEnhancer loudnessEnhancer = new LoudnessEnhancer(i);
        applyToNewEffect(loudnessEnhancer, Arrays.asList("ENABLED", "TARGET_GAIN"));
        return loudnessEnhancer;
    }

    @Override // app.audio.effects.AudioEffectSession
    public final SharedPreferences.Editor writeFromString(SharedPreferences.Editor editor, String str) {
        Map values = parseValues(str == null ? Collections.emptyList() : AudioEffectSession.parseEntries(str));
        for (String key : TARGET_GAIN_KEYS) {
            String value = (String) values.get(key);
            key.getClass();
            if (!key.equals("TARGET_GAIN")) {
                throw new IllegalStateException();
            }
            // An absent or non-numeric value stores the lower bound, 0, replacing any earlier
            // gain.
            int targetGain = this.gainRange.getLower().intValue();
            try {
                targetGain = Integer.parseInt(value);
            } catch (NumberFormatException | NullPointerException e) {
            }
            editor.putInt("TARGET_GAIN", targetGain);
        }
        super.writeFromString(editor, str);
        return editor;
    }

    @Override // app.audio.effects.AudioEffectSession
    public final String getSummary() {
        Bundle bundle = getBundle();
        Stream stream = bundle.keySet().stream();
        Set<String> keys = TARGET_GAIN_KEYS;
        Objects.requireNonNull(keys);
        String entries = AudioEffectSession.formatEntries(stream.filter(new KeyFilter(keys, 1)).map(new BundleValueMapper(1, bundle)));
        return AudioEffectSession.joinSections(Stream.concat(Stream.of(super.getSummary()), Stream.of(entries)));
    }

    @Override // app.audio.effects.AudioEffectSession
    public final void writeToPrefs(SharedPreferences.Editor editor, Bundle bundle) {
        // When the bundle lacks the key, the stored gain is left as it was.
        if (bundle.containsKey("TARGET_GAIN")) {
            editor.putInt("TARGET_GAIN", bundle.getInt("TARGET_GAIN"));
        }
        super.writeToPrefs(editor, bundle);
    }
}
