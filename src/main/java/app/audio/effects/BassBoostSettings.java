/*
 * Keeps a BassBoost strength as an int preference beside the base ENABLED flag, and moves both
 * between preset text (writeFromString, getSummary), a Bundle (createBundle, writeToPrefs) and a
 * live effect (newEffect, applySettings). Each override calls the superclass, so ENABLED always
 * travels with STRENGTH. Stored values are clamped only when they reach a live effect.
 */
package app.audio.effects;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.audiofx.AudioEffect;
import android.media.audiofx.BassBoost;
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

/**
 * Stores the BassBoost strength and clamps it to STRENGTH_RANGE, 0 to 1000, when applied.
 */
public final class BassBoostSettings extends AudioEffectSession {
    /**
     * Only the keys this subclass adds; parseValues, writeFromString and getSummary each combine
     * them with the base NAMES.
     */
    public static final Set<String> STRENGTH_KEYS = Set.of("STRENGTH");
    public static final Range<Short> STRENGTH_RANGE = StrengthRanges.STRENGTH_RANGE;

    public BassBoostSettings(Context context) {
        super(context, AudioEffect.EFFECT_TYPE_BASS_BOOST);
    }

    @Override // app.audio.effects.AudioEffectSession
    public final void applySettings(AudioEffect audioEffect, Collection collection) {
        // Any effect other than a BassBoost fails here with ClassCastException.
        applySettings((BassBoost) audioEffect, collection);
    }

    public final void applySettings(BassBoost bassBoost, Collection<String> collection) {
        // ENABLED goes first, then strength, and only for the keys the collection names.
        super.applySettings(bassBoost, collection);
        if (collection.contains("STRENGTH")) {
            Range<Short> range = STRENGTH_RANGE;
            // The int pref is narrowed to short before clamping. So 1500 becomes 1000 and -5
            // becomes 0, but 70000 first wraps to 4464 and then clamps to 1000.
            bassBoost.setStrength((short) Math.max(range.getLower().shortValue(), Math.min(range.getUpper().shortValue(), (short) this.prefs.getInt("STRENGTH", 0))));
        }
    }

    @Override // app.audio.effects.AudioEffectSession
    public final Bundle createBundle(int i, AudioEffect audioEffect) {
        // getBundle passes null here, so bassBoost may be null and only the effect-specific query
        // below is skipped.
        BassBoost bassBoost = (BassBoost) audioEffect;
        // The caller's i is not used; 3 is passed, so the base sizes the bundle for 4 entries.
        Bundle bundle = super.createBundle(3, bassBoost);
        // Unlike applySettings, no clamping: a stored 1500 appears here as 1500.
        bundle.putShort("STRENGTH", (short) this.prefs.getInt("STRENGTH", 0));
        // STRENGTH_SUPPORTED appears only when an effect exists, so readers must treat it as
        // optional.
        if (bassBoost != null) {
            bundle.putBoolean("STRENGTH_SUPPORTED", bassBoost.getStrengthSupported());
        }
        return bundle;
    }

    @Override // app.audio.effects.AudioEffectSession
    public final Map parseValues(List list) {
        Map map = super.parseValues(list);
        // The two key sets do not overlap, so putAll adds STRENGTH without replacing ENABLED.
        map.putAll(AudioEffectSession.selectValues(list, STRENGTH_KEYS));
        return map;
    }

    @Override // app.audio.effects.AudioEffectSession
    public final AudioEffect newEffect(int i) {
        // Priority 0 on audio session i; applyToNewEffect releases the effect if applying ENABLED
        // or STRENGTH throws.
        BassBoost bassBoost = new BassBoost(0, i);
        applyToNewEffect(bassBoost, Arrays.asList("ENABLED", "STRENGTH"));
        return bassBoost;
    }

    @Override // app.audio.effects.AudioEffectSession
    public final SharedPreferences.Editor writeFromString(SharedPreferences.Editor editor, String str) {
        // With null text the list is empty, so STRENGTH falls back to 0 and the base stores
        // ENABLED as false.
        Map values = parseValues(str == null ? Collections.emptyList() : AudioEffectSession.parseEntries(str));
        for (String key : STRENGTH_KEYS) {
            String value = (String) values.get(key);
            key.getClass();
            // Any key added to STRENGTH_KEYS needs its own handling here, or this throws.
            if (!key.equals("STRENGTH")) {
                throw new IllegalStateException();
            }
            // Missing or unparseable text stores the lower bound, 0. Values are not clamped until
            // applied.
            short shortValue = STRENGTH_RANGE.getLower().shortValue();
            try {
                // "700" gives 700; "abc" or "40000", which is outside the short range, throws and
                // leaves 0.
                shortValue = Short.parseShort(value);
            } catch (NumberFormatException | NullPointerException e) {
            }
            editor.putInt("STRENGTH", shortValue);
        }
        // The base parses the same text again to store ENABLED.
        super.writeFromString(editor, str);
        return editor;
    }

    @Override // app.audio.effects.AudioEffectSession
    public final String getSummary() {
        Bundle bundle = getBundle();
        Stream stream = bundle.keySet().stream();
        Set<String> keys = STRENGTH_KEYS;
        Objects.requireNonNull(keys);
        // Only STRENGTH is kept, so ENABLED is not written twice and STRENGTH_SUPPORTED never
        // shows.
        String entries = AudioEffectSession.formatEntries(stream.filter(new KeyFilter(keys, 4)).map(new BundleValueMapper(4, bundle)));
        // The base section comes first, then strength; an empty section is dropped, so no stray
        // separator appears.
        return AudioEffectSession.joinSections(Stream.concat(Stream.of(super.getSummary()), Stream.of(entries)));
    }

    @Override // app.audio.effects.AudioEffectSession
    public final void writeToPrefs(SharedPreferences.Editor editor, Bundle bundle) {
        // If the key is absent, the stored strength is left unchanged.
        if (bundle.containsKey("STRENGTH")) {
            // The short is widened to int, the type the other methods read and write.
            editor.putInt("STRENGTH", bundle.getShort("STRENGTH"));
        }
        super.writeToPrefs(editor, bundle);
    }
}
