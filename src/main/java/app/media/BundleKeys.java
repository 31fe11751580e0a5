/*
 * Each alias holds the same string as its Keys constant, so either name reads and writes the same
 * bundle entry.
 */
package app.media;

/**
 * The extra and event keys the service's mappers read, under the Keys names the screens use.
 */
public final class BundleKeys {
    public static final String KEY_STRING_EXTRA = Keys.EXTRA_CLIENT_NAME_KEY;
    public static final String KEY_LONG_EXTRA = Keys.EXTRA_CLIENT_COUNT;
    /**
     * The alias names don't match what they hold; for example, this flag name holds the volume
     * key. Match writers by the Keys constant on the right.
     */
    public static final String KEY_FLAG_PRESENT = Keys.EXTRA_VOLUME;
    public static final String KEY_STRINGS = Keys.EXTRA_PRESET_NAME;
    public static final String KEY_URI = Keys.EXTRA_URI_KEY;
    public static final String KEY_WRITTEN_BYTES = Keys.EXTRA_BYTES_MUXED_COUNT_KEY;
    /**
     * Paired with KEY_WRITTEN_BYTES as the time that the muxed byte count was last updated.
     */
    public static final String KEY_TRACKED_SINCE = Keys.EXTRA_LAST_BYTES_MUXED_UPDATE_TIME_KEY;
    public static final String KEY_TIME_US = Keys.EXTRA_PRESENTATION_DURATION_KEY;
    /**
     * Paired with KEY_TIME_US as the time that the presentation duration was last updated.
     */
    public static final String KEY_START_TIME_MS = Keys.EXTRA_LAST_PRESENTATION_DURATION_UPDATE_TIME_MILLIS_KEY;
    public static final String KEY_MUXER_FORMAT = Keys.EXTRA_MUXER_OUTPUT_FORMAT_KEY;
    public static final String KEY_BUNDLE_EXTRA = Keys.EXTRA_AUDIO_EFFECT_PROPERTIES_KEY;
    public static final String KEY_BOOLEAN_EXTRA = Keys.EXTRA_RETAIN_ACTIVE_DACP_SERVER_KEY;
    public static final String KEY_VALUE = Keys.EXTRA_USER_LATENCY_SECONDS_KEY;
    public static final String KEY_TEXT = Keys.EXTRA_TRANSCODER_PRESET_KEY;
    /** Sent when the transcoder has been released. */
    public static final String RESET_VALUE = Keys.EVENT_RAOP_SERVER_TRANSCODER_RELEASED;

    /**
     * The private constructor leaves the class with constants only and no instances.
     */
    private BundleKeys() {
    }
}
