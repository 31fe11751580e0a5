/*
 * Reads typed app settings from the default SharedPreferences, keyed by the PreferenceKey
 * constants. Each key carries a default that is either a string resource id, with 0 meaning none,
 * or a literal string. findString returns a stored value first and falls back to that default.
 * findFloat and findBoolean return only stored values, while getBoolean adds the parsed default
 * through BooleanPrefSupplier.
 */
package app.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

import com.dalrato.norviren.R;

import java.util.Optional;

public final class PreferenceStore {

    public final SharedPreferences prefs;
    /** The same preferences, under the name the service reads them by. */
    public final SharedPreferences preferences;

    public PreferenceStore(SharedPreferences prefs) {
        this.prefs = prefs;
        // Both fields reference the same object, so reads through either see the same data.
        this.preferences = prefs;
    }

    /** fromContext, under the name the service calls it by. */
    public static PreferenceStore getInstance(Context context) {
        return fromContext(context);
    }

    public static PreferenceStore fromContext(Context context) {
        var prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return new PreferenceStore(prefs);
    }

    public enum PreferenceKey {
        RAOP_SERVER_NAME(0),
        RAOP_SERVER_SERIALISE_CLIENTS(R.string.preference_default_value_raop_server_serialise_clients),
        RAOP_SERVER_REQUIRES_EXTERNAL_OUTPUT(R.string.preference_default_value_raop_server_requires_external_output),
        RAOP_SERVER_TRANSCODER_MEDIA_MUXER_FILE_DESCRIPTOR_ENABLED(R.string.preference_default_value_raop_server_transcoder_media_muxer_file_descriptor_enabled),
        RAOP_SERVER_TRANSCODER_MEDIA_MUXER_FILE_DESCRIPTOR_PREFERENCE_CLICKED(R.string.preference_value_boolean_false),
        RAOP_SERVER_TRANSCODER_PRESET("0:mime=audio/mp4a-latm,bitrate=32000,aac-profile=2"),
        MAIN_SHOW_DURATION_AS_REMAINING(R.string.preference_value_boolean_false),
        RAOP_SERVER_CLIENT_VOLUME(0),
        AUDIO_EFFECTS_ENABLED(R.string.preference_value_boolean_false),
        NIGHT_MODE(R.string.preference_default_value_night_mode),
        CRASHLYTICS(R.string.preference_default_value_crashlytics),
        ANALYTICS(R.string.preference_default_value_analytics),
        FIREBASE_INSTALLATION_ID(0),
        USER_LATENCY_ENABLED(R.string.preference_value_boolean_true),
        USER_LATENCY_SECONDS(0),
        LAST_AUDIO_EFFECT_DIALOG_PAGE_TYPE(0);

        public final String keyName;
        public final Object defaultValue;

        PreferenceKey(String defaultValue) {
            // The stored key is the constant's name, so renaming a constant orphans values saved
            // under the old name.
            keyName = this.name();
            this.defaultValue = defaultValue;
        }

        PreferenceKey(int defaultValue) {
            keyName = this.name();
            this.defaultValue = defaultValue;
        }

        /**
         * The key at this ordinal.
         */
        public static PreferenceKey valueOf(int ordinal) {
            // Indexes by declaration order, so reordering or inserting constants changes which key
            // an ordinal maps to; an ordinal outside 0 to 15 throws
            // ArrayIndexOutOfBoundsException.
            return values()[ordinal];
        }
    }

    public final Optional<String> findString(PreferenceKey key, Context context) {
        var value = prefs.getString(key.keyName, null);
        var valueOpt = Optional.ofNullable(value);
        // A stored string wins; only when none is stored does the key's default apply. For
        // example, NIGHT_MODE with nothing saved returns the text of its default resource.
        return valueOpt.isPresent() ? valueOpt : getDefaultValue(key, context);
    }

    public static Optional<String> getDefaultValue(PreferenceKey key, Context context) {
       var defaultValue = key.defaultValue;
       if(defaultValue == null) {
           return Optional.empty();
       } else if(defaultValue instanceof Integer intValue) {
           // An Integer is a resource id: 0 gives empty, as for RAOP_SERVER_NAME, and any other
           // value is resolved through the Context.
           return intValue == 0 ? Optional.empty() : Optional.of(context.getString(intValue));
       } else if(defaultValue instanceof String stringValue) {
           return Optional.of(stringValue);
       } else {
           throw new IllegalStateException();
       }
    }

    public final Optional<Float> findFloat(PreferenceKey key) {
        // contains is checked first, so a missing key yields empty rather than the 0F placeholder;
        // a value stored with another type makes getFloat throw ClassCastException.
        return prefs.contains(key.keyName) ? Optional.of(prefs.getFloat(key.keyName, 0F)) : Optional.empty();
    }

    public final Optional<Boolean> findBoolean(PreferenceKey key) {
        return prefs.contains(key.keyName) ? Optional.of(prefs.getBoolean(key.keyName, false)) : Optional.empty();
    }

    public final boolean getBoolean(PreferenceKey key, Context context) {
        var defaultValue = key.defaultValue;

        var defaultsSupplier = new BooleanPrefSupplier(this, key, context);

        // A stored boolean is returned as is; only when nothing is stored does the supplier run.
        // For example, USER_LATENCY_ENABLED with nothing saved gives the parsed text of its
        // resource default.
        return findBoolean(key).orElseGet(defaultsSupplier);
    }

    public interface PreferenceChangeListener extends SharedPreferences.OnSharedPreferenceChangeListener {
        void onPreferenceChanged(SharedPreferences sharedPrefs, PreferenceKey preferenceKey);
        void onRefresh();
    }

    /** PreferenceChangeListener, under the name the service implements it by. */
    public interface OnPreferenceChangeListener extends PreferenceChangeListener {
    }
}
