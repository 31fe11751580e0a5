/*
 * Persists and applies settings for the platform equalizer: one level array under BAND_LEVELS,
 * indexed by band, and another under PREDEFINED_BAND_LEVELS, whose entries pair with the
 * configured frequencies in predefinedFrequencies. Both arrays live in the session's
 * SharedPreferences as comma-joined strings. putLevels writes them and loadLevels reads them back.
 * newEffect creates the Equalizer, records its band level range if none is stored, and then pushes
 * the enabled state and both level sets through applySettings. createBundle reports stored and
 * live values, while writeFromString and writeToPrefs copy incoming values into preferences,
 * resizing predefined arrays to the frequency count each time.
 */
package app.audio.effects;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.audiofx.AudioEffect;
import android.media.audiofx.Equalizer;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Range;

import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.IntStream;
import java.util.stream.Stream;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

import app.audioeffects.SwitchFunction;
import app.audioeffects.ValueMapper;
import app.callbacks2.ArrayFactory;
import app.callbacks2.SupplierTasks;
import app.callbacks2.ToIntMapper;
import config.Config;
import config.ConfigKey;
import audio.AudioCapabilities;
import functions.ChainedFunction;
import app.telvinix.params.ShortArrayMapper;
import app.effect.ui.MatchPredicate;

import org.json.JSONArray;
import org.json.JSONException;

public final class EqualizerSettings extends AudioEffectSession {
    /**
     * Frequencies read from config at construction, or empty when the config string is not a JSON
     * array; its length fixes how many predefined levels are kept.
     */
    public final int[] predefinedFrequencies;
    /**
     * Fixed range; LEVEL_RANGE refers to this same instance.
     */
    public final static Range<Short> BAND_LEVEL_RANGE = Range.create((short) -1500, (short) 1500);
    public final static Range<Short> LEVEL_RANGE = BAND_LEVEL_RANGE;
    /**
     * Preference keys for the lower and upper band level bounds, read by loadLevelRange and
     * written by newEffect while none are stored.
     */
    public static final String[] BAND_LEVEL_RANGE_KEYS = {"_BAND_LEVEL_RANGE_LOWER", "_BAND_LEVEL_RANGE_UPPER"};
    /**
     * Keys this class adds on top of the base session; they drive parsing, summary filtering and
     * the keys newEffect applies.
     */
    public static final Set<String> SETTING_KEYS = Set.of("PREDEFINED_BAND_LEVELS", "BAND_LEVELS");

    /**
     * Parcelable pair of a center frequency and a frequency range, carried through a Parcel as
     * three ints in the order center, lower, upper.
     */
    public static final class BandFrequency implements Parcelable {
        public static final Parcelable.Creator<BandFrequency> CREATOR = new Parcelable.Creator<BandFrequency>() {
            @Override // android.os.Parcelable.Creator
            public final BandFrequency createFromParcel(Parcel parcel) {
                return new BandFrequency(parcel);
            }

            @Override // android.os.Parcelable.Creator
            public final BandFrequency[] newArray(int i) {
                return new BandFrequency[i];
            }
        };
        public final int centerFrequency;
        public final Range<Integer> frequencyRange;

        /**
         * Reads in the same order writeToParcel writes; changing one order without the other swaps
         * values on the receiving side.
         */
        public BandFrequency(Parcel parcel) {
            this.centerFrequency = parcel.readInt();
            this.frequencyRange = Range.create(Integer.valueOf(parcel.readInt()), Integer.valueOf(parcel.readInt()));
        }

        public BandFrequency(int i, Range<Integer> range) {
            this.centerFrequency = i;
            this.frequencyRange = range;
        }

        @Override // android.os.Parcelable
        public final int describeContents() {
            return 0;
        }

        @Override // android.os.Parcelable
        public final void writeToParcel(Parcel parcel, int i) {
            Range<Integer> range = this.frequencyRange;
            parcel.writeInt(this.centerFrequency);
            parcel.writeInt(range.getLower().intValue());
            parcel.writeInt(range.getUpper().intValue());
        }
    }

    /**
     * Loads the predefined frequency list for the current device capabilities; on a parse failure
     * the list is empty, so stored predefined levels are cut to zero length.
     */
    public EqualizerSettings(Context context) {
        super(context, AudioEffect.EFFECT_TYPE_EQUALIZER);
        context.getResources();
        int[] frequencies;
        ConfigKey configKey = ConfigKey.AUDIO_EFFECT_EQUALIZER_PREDEFINED_FREQUENCIES_HERTZ;
        AudioCapabilities capabilities = AudioCapabilities.getInstance();
        try {
            // If the conversion yields null, the Optional is empty and orElse still supplies an
            // empty array.
            frequencies = (int[]) Optional.of(new JSONArray(Config.getString(configKey, capabilities))).map(new SwitchFunction(26)).orElse(new int[0]);
        } catch (JSONException e) {
            frequencies = new int[0];
        }
        this.predefinedFrequencies = frequencies;
    }

    /**
     * Stores levels as one comma-joined string under the given key, or passes null, which removes
     * the key; the editor is returned for chaining and is not applied here.
     */
    public static SharedPreferences.Editor putLevels(SharedPreferences.Editor editor, String str, short[] levels) {
        return editor.putString(str, levels == null ? null : TextUtils.join(",", IntStream.range(0, levels.length).mapToObj(new ShortArrayMapper(levels, 2)).toArray(new ArrayFactory(6))));
    }

    @Override // app.audio.effects.AudioEffectSession
    public final void applySettings(AudioEffect audioEffect, Collection collection) {
        applySettings((Equalizer) audioEffect, collection);
    }

    /**
     * Handles only the keys named in collection, after the base class handles its own. When both
     * level keys are requested, the predefined pass runs second and writes every band, so it
     * overrides BAND_LEVELS.
     */
    public final void applySettings(Equalizer equalizer, Collection<String> collection) {
        super.applySettings(equalizer, collection);
        short numberOfBands = equalizer.getNumberOfBands();
        // Band counter for the predefined pass below.
        short s = 0;
        if (collection.contains("BAND_LEVELS")) {
            short[] levels = loadLevels("BAND_LEVELS");
            if (levels != null) {
                // Stored arrays are padded with zeros or truncated to the effect's band count; for
                // example, five stored levels on a three-band effect keep only the first three.
                if (levels.length != numberOfBands) {
                    levels = Arrays.copyOf(levels, (int) numberOfBands);
                }
                equalizer.getNumberOfBands();
                short band = 0;
                while (band < levels.length) {
                    short level = levels[band];
                    // Only bands whose level differs from the effect's current level are written.
                    if (level != equalizer.getBandLevel(band)) {
                        equalizer.setBandLevel(band, level);
                    }
                    band = (short) (band + 1);
                }
            }
        }
        if (collection.contains("PREDEFINED_BAND_LEVELS")) {
            short[] predefinedLevels = loadLevels("PREDEFINED_BAND_LEVELS");
            int[] frequencies = this.predefinedFrequencies;
            // After this resize the length check below holds whenever levels exist.
            if (predefinedLevels != null && predefinedLevels.length != frequencies.length) {
                predefinedLevels = Arrays.copyOf(predefinedLevels, frequencies.length);
            }
            if (predefinedLevels != null) {
                // Each predefined frequency's level goes to the band containing that frequency
                short[] bandLevels = new short[numberOfBands];
                if (predefinedLevels.length == frequencies.length) {
                    for (int i = 0; i < predefinedLevels.length; i++) {
                        short level = predefinedLevels[i];
                        // A negative band from getBand lands in band 0, and when two frequencies
                        // fall in one band the later level wins.
                        bandLevels[(short) Math.max(0, Math.min((int) numberOfBands, equalizer.getBand(frequencies[i])))] = level;
                    }
                }
                equalizer.getNumberOfBands();
                // Every band is written from bandLevels, so a band that received no predefined
                // level is set to 0.
                while (s < numberOfBands) {
                    short level = bandLevels[s];
                    if (level != equalizer.getBandLevel(s)) {
                        equalizer.setBandLevel(s, level);
                    }
                    s = (short) (s + 1);
                }
            }
        }
    }

    @Override // app.audio.effects.AudioEffectSession
    public final Bundle createBundle(int i, AudioEffect audioEffect) {
        Equalizer equalizer = (Equalizer) audioEffect;
        Bundle bundle = super.createBundle(7, equalizer);
        short[] predefinedLevels = loadLevels("PREDEFINED_BAND_LEVELS");
        int[] frequencies = this.predefinedFrequencies;
        if (predefinedLevels != null && predefinedLevels.length != frequencies.length) {
            predefinedLevels = Arrays.copyOf(predefinedLevels, frequencies.length);
        }
        bundle.putShortArray("PREDEFINED_BAND_LEVELS", (short[]) Optional.ofNullable(predefinedLevels).orElseGet(new SupplierTasks(3, this)));
        bundle.putIntArray("PREDEFINED_BAND_FREQUENCIES", frequencies);
        Range<Short> levelRange = loadLevelRange();
        if (levelRange != null) {
            // The range is flattened to a two-element array, lower bound first.
            bundle.putShortArray("BAND_LEVEL_RANGE", new short[]{levelRange.getLower().shortValue(), levelRange.getUpper().shortValue()});
        }
        if (equalizer == null) {
            bundle.putShortArray("BAND_LEVELS", loadLevels("BAND_LEVELS"));
        } else {
            short numberOfBands = equalizer.getNumberOfBands();
            bundle.putIntArray("MAIN_BAND_FREQUENCY_INDICES", IntStream.of(frequencies).map(new BandIndexMapper(numberOfBands, equalizer)).toArray());
            short[] levels = new short[numberOfBands];
            for (short s = 0; s < numberOfBands; s = (short) (s + 1)) {
                levels[s] = equalizer.getBandLevel(s);
            }
            bundle.putShortArray("BAND_LEVELS", levels);
            bundle.putStringArray("PRESET_NAMES", (String[]) IntStream.range(0, equalizer.getNumberOfPresets()).mapToObj(new EqualizerItemMapper(0, equalizer)).toArray(new ArrayFactory(7)));
            bundle.putParcelableArray("BANDS", (Parcelable[]) IntStream.range(0, numberOfBands).mapToObj(new EqualizerItemMapper(1, equalizer)).toArray(new ArrayFactory(8)));
        }
        return bundle;
    }

    @Override // app.audio.effects.AudioEffectSession
    public final Map parseValues(List list) {
        // Adds the two level keys to the entries the base class extracts.
        Map map = super.parseValues(list);
        map.putAll(AudioEffectSession.selectValues(list, SETTING_KEYS));
        return map;
    }

    /**
     * Returns null when the MatchPredicate check over preferences fails for either key, or when
     * the stored lower bound exceeds the upper one, which makes Range.create throw.
     */
    public final Range<Short> loadLevelRange() {
        String[] keys = BAND_LEVEL_RANGE_KEYS;
        Stream stream = Stream.of(keys);
        SharedPreferences prefs = this.prefs;
        Objects.requireNonNull(prefs);
        if (stream.allMatch(new MatchPredicate(3, prefs))) {
            try {
                // Stored ints are narrowed to short by a plain cast.
                return Range.create(Short.valueOf((short) prefs.getInt(keys[0], 0)), Short.valueOf((short) prefs.getInt(keys[1], 0)));
            } catch (IllegalArgumentException e) {
                return null;
            }
        }
        return null;
    }

    /**
     * Reverses putLevels, or returns null when the key is absent. Each value is narrowed by a
     * cast, so an out-of-range int wraps instead of clamping; for example, 40000 becomes -25536.
     */
    public final short[] loadLevels(String str) {
        String string = this.prefs.getString(str, null);
        if (string == null) {
            return null;
        }
        int[] values = Stream.of(string.split(",")).map(new ValueMapper(14)).mapToInt(new ToIntMapper(5)).toArray();
        short[] levels = new short[values.length];
        for (int i = 0; i < values.length; i++) {
            int value = values[i];
            levels[i] = (short) value;
        }
        return levels;
    }

    @Override // app.audio.effects.AudioEffectSession
    public final AudioEffect newEffect(int i) {
        Equalizer equalizer = new Equalizer(0, i);
        if (loadLevelRange() == null) {
            // Remember the device's band level range the first time an equalizer is created
            short[] bandLevelRange = equalizer.getBandLevelRange();
            // A null report, a wrong length or a lower bound above the upper stores nothing, so
            // the next newEffect call tries again.
            if (bandLevelRange != null && bandLevelRange.length == 2) {
                Range<Short> range = null;
                try {
                    range = Range.create(Short.valueOf(bandLevelRange[0]), Short.valueOf(bandLevelRange[1]));
                } catch (IllegalArgumentException e) {
                }
                if (range != null) {
                    SharedPreferences.Editor editor = this.prefs.edit();
                    String[] keys = BAND_LEVEL_RANGE_KEYS;
                    editor.putInt(keys[0], range.getLower().shortValue()).putInt(keys[1], range.getUpper().shortValue()).apply();
                }
            }
        }
        // The two level keys arrive in unspecified Set.of order, but applySettings checks them in
        // its own fixed order.
        applyToNewEffect(equalizer, (Collection) Stream.concat(Stream.of("ENABLED"), SETTING_KEYS.stream()).collect(Collectors.toList()));
        return equalizer;
    }

    @Override // app.audio.effects.AudioEffectSession
    public final SharedPreferences.Editor writeFromString(SharedPreferences.Editor editor, String str) {
        Map values = parseValues(str == null ? Collections.emptyList() : AudioEffectSession.parseEntries(str));
        for (String key : SETTING_KEYS) {
            String value = (String) values.get(key);
            key.getClass();
            // Any key other than the two level keys throws, so a key added to SETTING_KEYS needs
            // its own branch here.
            if (!key.equals("PREDEFINED_BAND_LEVELS")) {
                if (!key.equals("BAND_LEVELS")) {
                    throw new IllegalStateException();
                }
            }
            short[] levels;
            if (TextUtils.isEmpty(value)) {
                levels = null;
            } else {
                ValueMapper valueMapper = new ValueMapper(13);
                // Incoming text is split on colons, unlike the commas used in preferences.
                Number[] numbers = (Number[]) Stream.of(value.split(":", 0)).map(new ChainedFunction(7, valueMapper)).map(new SwitchFunction(27)).toArray(new ArrayFactory(4));
                levels = new short[numbers.length];
                for (int i = 0; i < numbers.length; i++) {
                    levels[i] = numbers[i].shortValue();
                }
            }
            if ("PREDEFINED_BAND_LEVELS".equals(key)) {
                // Predefined levels are resized to the frequency count before storing; plain band
                // levels are stored at whatever length they arrive.
                if (levels != null && levels.length != this.predefinedFrequencies.length) {
                    levels = Arrays.copyOf(levels, this.predefinedFrequencies.length);
                }
                putLevels(editor, "PREDEFINED_BAND_LEVELS", levels);
            } else {
                putLevels(editor, "BAND_LEVELS", levels);
            }
        }
        super.writeFromString(editor, str);
        return editor;
    }

    @Override // app.audio.effects.AudioEffectSession
    public final String getSummary() {
        Bundle bundle = getBundle();
        Stream stream = bundle.keySet().stream();
        Set<String> keys = SETTING_KEYS;
        Objects.requireNonNull(keys);
        String entries = AudioEffectSession.formatEntries(stream.filter(new KeyMatcher(keys, 1)).map(new BundleEntryMapper(1, bundle)));
        return AudioEffectSession.joinSections(Stream.concat(Stream.of(super.getSummary()), Stream.of(entries)));
    }

    @Override // app.audio.effects.AudioEffectSession
    public final void writeToPrefs(SharedPreferences.Editor editor, Bundle bundle) {
        // Both keys are rewritten when either is present, so a bundle carrying only one removes
        // the other from preferences, because getShortArray returns null.
        if (bundle.containsKey("BAND_LEVELS") || bundle.containsKey("PREDEFINED_BAND_LEVELS")) {
            putLevels(editor, "BAND_LEVELS", bundle.getShortArray("BAND_LEVELS"));
            short[] shortArray = bundle.getShortArray("PREDEFINED_BAND_LEVELS");
            if (shortArray != null) {
                int[] frequencies = this.predefinedFrequencies;
                if (shortArray.length != frequencies.length) {
                    shortArray = Arrays.copyOf(shortArray, frequencies.length);
                }
            }
            putLevels(editor, "PREDEFINED_BAND_LEVELS", shortArray);
        }
        super.writeToPrefs(editor, bundle);
    }
}
