/*
 * Defines the string keys that the app's screens and media service share for metadata, events,
 * bundle extras, session actions, commands and intents. Almost every key comes from buildKey,
 * which puts the package name first and joins the segments with dots. The later block gives second
 * names that reuse earlier strings instead of building new ones. Keys are matched as strings, so
 * sender and receiver must both read the constant rather than a literal.
 */
package app.media;

import android.text.TextUtils;

import app.callbacks2.ArrayFactory;

import java.util.stream.Stream;

import metadata.FilterPredicate;

public final class Keys {
    /**
     * Static fields initialize top to bottom, and buildKey reads no field, so calling it here is
     * allowed. With every segment kept, this gives com.dalrato.norviren.metadata.DMAP_ITEM_ID.
     */
    public static final String METADATA_DMAP_ITEM_ID_KEY = buildKey("metadata", "DMAP_ITEM_ID");
    public static final String METADATA_NUM_DISCS_KEY = buildKey("metadata", "NUM_DISCS");
    public static final String METADATA_BEATS_PER_MINUTE_KEY = buildKey("metadata", "BEATS_PER_MINUTE");
    public static final String METADATA_PLAY_COUNT_KEY = buildKey("metadata", "PLAY_COUNT");

    public static final String METADATA_SIZE_KEY = buildKey("metadata", "SIZE");

    public static final String METADATA_BIT_RATE_KEY = buildKey("metadata", "BIT_RATE");

    public static final String METADATA_SAMPLE_RATE_KEY = buildKey("metadata", "SAMPLE_RATE");

    public static final String METADATA_DESCRIPTION_KEY = buildKey("metadata", "DESCRIPTION");

    public static final String METADATA_FORMAT_KEY = buildKey("metadata", "FORMAT");

    /**
     * METADATA_ART_ID_KEY and METADATA_ART_KEY below both reuse this string, so all three names
     * address one and the same bundle entry.
     */
    public static final String METADATA_ART_CONTENT_TYPE_KEY = buildKey("metadata", "ART_CONTENT_TYPE");

    public static final String METADATA_DATE_MODIFIED_KEY = buildKey("metadata", "DATE_MODIFIED");

    /**
     * Each metadata key differs from the others only in its last segment; two keys built from the
     * same segments would collide.
     */
    public static final String METADATA_DATE_ADDED_KEY = buildKey("metadata", "DATE_ADDED");

    // Event keys.
    public static final String EVENT_AUDIO_EFFECT_PRESET_VALUE_CHANGED = buildKey("event", "AUDIO_EFFECT_PRESET_VALUE_CHANGED");
    /**
     * The "event" segment keeps these apart from extras or commands that end in the same name.
     */
    public static final String EVENT_RAOP_SERVER_NAME_CHANGED = buildKey("event", "RAOP_SERVER_NAME_CHANGED");
    public static final String EVENT_RAOP_SERVER_TRANSCODER_STARTED = buildKey("event", "RAOP_SERVER_TRANSCODER_STARTED");
    public static final String EVENT_RAOP_SERVER_TRANSCODER_RELEASING = buildKey("event", "RAOP_SERVER_TRANSCODER_RELEASING");
    public static final String EVENT_RAOP_SERVER_TRANSCODER_RELEASED = buildKey("event", "RAOP_SERVER_TRANSCODER_RELEASED");
    public static final String EVENT_RAOP_SERVER_TRANSCODER_PRESET_CHANGED = buildKey("event", "RAOP_SERVER_TRANSCODER_PRESET_CHANGED");
    public static final String EVENT_RAOP_SERVER_TRANSCODER_FINISHED = buildKey("event", "RAOP_SERVER_TRANSCODER_FINISHED");
    /**
     * EVENT_LATENCY below reuses this string.
     */
    public static final String EVENT_RAOP_SERVER_MINIMUM_USER_LATENCY_SECONDS_CHANGED = buildKey("event", "RAOP_SERVER_MINIMUM_USER_LATENCY_SECONDS_CHANGED");

    // Extra keys.
    public static final String EXTRA_URI_KEY = buildKey("extra", "URI");
    /**
     * Extra keys carry the "extra" segment; several are reused under alias names further down.
     */
    public static final String EXTRA_TRANSCODER_PRESET_KEY = buildKey("extra", "TRANSCODER_PRESET");

    /**
     * Built from a single segment, this key has no category part, e.g.
     * com.dalrato.norviren.ENTITLEMENT_ACTIVE when the segment is kept.
     */
    public static final String ENTITLEMENT_ACTIVE_KEY = buildKey("ENTITLEMENT_ACTIVE");
    public static final String EXTRA_SERVER_NAME_KEY = buildKey("extra", "SERVER_NAME");
    public static final String EXTRA_NSD_SERVICE_REGISTRATION_STATE_NAME_KEY = buildKey("extra", "NSD_SERVICE_REGISTRATION_STATE_NAME");
    public static final String EXTRA_AUDIO_EFFECTS_ENABLED_KEY = buildKey("extra", "AUDIO_EFFECTS_ENABLED");
    public static final String EXTRA_AUDIO_EFFECT_TYPES_ENABLED_KEY = buildKey("extra", "AUDIO_EFFECT_TYPES_ENABLED");
    public static final String EXTRA_AUDIO_EFFECT_TYPES_AVAILABLE_KEY = buildKey("extra", "AUDIO_EFFECT_TYPES_AVAILABLE");
    public static final String EXTRA_CLIENT_NAME_KEY = buildKey("extra", "CLIENT_NAME");
    public static final String EXTRA_OPEN_CLIENT_CHANNEL_COUNT_KEY = buildKey("extra", "OPEN_CLIENT_CHANNEL_COUNT");
    public static final String EXTRA_VOLUME_KEY = buildKey("extra", "VOLUME");
    // Joined without the package prefix.
    public static final String EXTRA_DACP_GET_PROPERTY_CAPABILITY_CHECK_COMMAND_KEY = TextUtils.join(".", new String[]{"extra", "DACP_GET_PROPERTY_CAPABILITY_CHECK_COMMAND"});
    /**
     * From here on every key again starts with the package name; only the key just above is the
     * bare extra.DACP_GET_PROPERTY_CAPABILITY_CHECK_COMMAND, and it also bypasses the filter in
     * buildKey.
     */
    public static final String EXTRA_AUDIO_EFFECT_PROPERTIES_KEY = buildKey("extra", "AUDIO_EFFECT_PROPERTIES");
    public static final String EXTRA_AUDIO_EFFECT_PRESET_NAME_KEY = buildKey("extra", "AUDIO_EFFECT_PRESET_NAME");
    public static final String EXTRA_RETAIN_ACTIVE_DACP_SERVER_KEY = buildKey("extra", "RETAIN_ACTIVE_DACP_SERVER");
    public static final String EXTRA_TRANSCODING_KEY = buildKey("extra", "TRANSCODING");
    public static final String EXTRA_BYTES_MUXED_COUNT_KEY = buildKey("extra", "BYTES_MUXED_COUNT");
    /**
     * The byte count and its update time are separate entries, so a sender that sets one does not
     * set the other.
     */
    public static final String EXTRA_LAST_BYTES_MUXED_UPDATE_TIME_KEY = buildKey("extra", "LAST_BYTES_MUXED_UPDATE_TIME");
    public static final String EXTRA_MUXER_OUTPUT_FORMAT_KEY = buildKey("extra", "MUXER_OUTPUT_FORMAT");
    public static final String EXTRA_PRESENTATION_DURATION_KEY = buildKey("extra", "PRESENTATION_DURATION");
    public static final String EXTRA_LAST_PRESENTATION_DURATION_UPDATE_TIME_MILLIS_KEY = buildKey("extra", "LAST_PRESENTATION_DURATION_UPDATE_TIME_MILLIS");
    /**
     * EXTRA_TRANSCODE_REQUEST below reuses this string.
     */
    public static final String EXTRA_TRANSCODER_FINISHED_RESULT_KEY = buildKey("extra", "TRANSCODER_FINISHED_RESULT");

    public static final String EXTRA_LATENCY_SECONDS_KEY = buildKey("extra", "LATENCY_SECONDS");

    public static final String EXTRA_USER_LATENCY_ENABLED_KEY = buildKey("extra", "USER_LATENCY_ENABLED");
    /**
     * EXTRA_USER_LATENCY_ENABLED and EXTRA_LATENCY_ENABLED_KEY below both reuse the key above this
     * line, so they address one entry.
     */
    public static final String EXTRA_USER_LATENCY_SECONDS_KEY = buildKey("extra", "USER_LATENCY_SECONDS");
    public static final String EXTRA_LAST_USER_LATENCY_SECONDS_UPDATE_TIME_MILLIS_KEY = buildKey("extra", "LAST_USER_LATENCY_SECONDS_UPDATE_TIME_MILLIS");
    public static final String EXTRA_REMAINING_TRIAL_TIME_MILLIS_KEY = buildKey("extra", "REMAINING_TRIAL_TIME_MILLIS");

    // Action keys.
    public static final String ACTION_CLOSE_SERVER = buildKey("action", "CLOSE_SERVER");
    /**
     * The action keys in this block are each reused by a CUSTOM_ACTION alias below, so renaming a
     * segment here changes both names.
     */
    public static final String ACTION_CLOSE_ALL_CLIENTS = buildKey("action", "CLOSE_ALL_CLIENTS");
    public static final String ACTION_BEGIN_FAST_FORWARD = buildKey("action", "BEGIN_FAST_FORWARD");
    public static final String ACTION_BEGIN_REWIND = buildKey("action", "BEGIN_REWIND");
    public static final String ACTION_PLAY_RESUME = buildKey("action", "PLAY_RESUME");
    public static final String ACTION_MUTE_TOGGLE = buildKey("action", "MUTE_TOGGLE");
    public static final String ACTION_PLAY_PAUSE = buildKey("action", "PLAY_PAUSE");
    public static final String ACTION_VOLUME_DOWN = buildKey("action", "VOLUME_DOWN");
    public static final String ACTION_VOLUME_UP = buildKey("action", "VOLUME_UP");

    // Command keys.
    public static final String COMMAND_SET_VOLUME = buildKey("command", "SET_VOLUME");
    /**
     * Command keys carry the "command" segment; most are reused under shorter alias names below.
     */
    public static final String COMMAND_SET_AUDIO_EFFECTS_ENABLED = buildKey("command", "SET_AUDIO_EFFECTS_ENABLED");
    public static final String COMMAND_SET_AUDIO_EFFECT_PROPERTIES = buildKey("command", "SET_AUDIO_EFFECT_PROPERTIES");
    public static final String COMMAND_GET_AUDIO_EFFECT_PROPERTIES = buildKey("command", "GET_AUDIO_EFFECT_PROPERTIES");
    public static final String COMMAND_GET_AUDIO_EFFECT_PRESET_NAMES = buildKey("command", "GET_AUDIO_EFFECT_PRESET_NAMES");
    public static final String COMMAND_APPLY_AUDIO_EFFECT_PRESET = buildKey("command", "APPLY_AUDIO_EFFECT_PRESET");
    public static final String COMMAND_EDIT_AUDIO_EFFECT_PRESET = buildKey("command", "EDIT_AUDIO_EFFECT_PRESET");
    public static final String COMMAND_REMOVE_AUDIO_EFFECT_PRESETS = buildKey("command", "REMOVE_AUDIO_EFFECT_PRESETS");
    public static final String COMMAND_GET_TRANSCODER_STATE = buildKey("command", "GET_TRANSCODER_STATE");
    public static final String COMMAND_GET_ART_IMAGE = buildKey("command", "GET_ART_IMAGE");
    public static final String COMMAND_GET_MINIMUM_USER_LATENCY_SECONDS = buildKey("command", "GET_MINIMUM_USER_LATENCY_SECONDS");
    public static final String COMMAND_SET_PREFERRED_USER_LATENCY_ENABLED = buildKey("command", "SET_PREFERRED_USER_LATENCY_ENABLED");
    public static final String COMMAND_SET_PREFERRED_USER_LATENCY_SECONDS = buildKey("command", "SET_PREFERRED_USER_LATENCY_SECONDS");
    public static final String COMMAND_GET_REMAINING_TRIAL_TIME = buildKey("command", "GET_REMAINING_TRIAL_TIME");
    public static final String COMMAND_TRANSCODER_CREATE = buildKey("command", "TRANSCODER_CREATE");
    public static final String COMMAND_TRANSCODER_CHANGE_PRESET = buildKey("command", "TRANSCODER_CHANGE_PRESET");
    public static final String COMMAND_TRANSCODER_RELEASE = buildKey("command", "TRANSCODER_RELEASE");
    /**
     * The release and cancel-release commands differ only in their last segment; receivers tell
     * them apart by exact string match.
     */
    public static final String COMMAND_CANCEL_TRANSCODER_RELEASE = buildKey("command", "CANCEL_TRANSCODER_RELEASE");

    // Intent keys.
    public static final String INTENT_TOGGLE_SERVER = buildKey("intent", "action", "TOGGLE_SERVER");
    /**
     * Intent keys add two segments, so INTENT_CLOSE_ALL_CLIENTS,
     * package.intent.action.CLOSE_ALL_CLIENTS, stays distinct from ACTION_CLOSE_ALL_CLIENTS,
     * package.action.CLOSE_ALL_CLIENTS.
     */
    public static final String INTENT_CLOSE_ALL_CLIENTS = buildKey("intent", "action", "CLOSE_ALL_CLIENTS");
    public static final String INTENT_COLOR_SCHEME_CHANGED = buildKey("intent", "action", "COLOR_SCHEME_CHANGED");

    // Names the service reads: the same keys the screens use, so both sides meet.
    public static final String METADATA_ART_ID_KEY = METADATA_ART_CONTENT_TYPE_KEY;
    /**
     * Aliases must stay below the fields they read, because Java rejects a simple-name forward
     * reference inside a static initializer.
     */
    public static final String METADATA_ART_KEY = METADATA_ART_CONTENT_TYPE_KEY;
    /**
     * Each alias copies the reference, so it is equal to its source under both equals and ==.
     */
    public static final String CUSTOM_ACTION_CLOSE_SERVER = ACTION_CLOSE_SERVER;
    public static final String CUSTOM_ACTION_CLOSE_ALL_CLIENTS = ACTION_CLOSE_ALL_CLIENTS;
    public static final String CUSTOM_ACTION_BEGIN_FAST_FORWARD = ACTION_BEGIN_FAST_FORWARD;
    public static final String CUSTOM_ACTION_BEGIN_REWIND = ACTION_BEGIN_REWIND;
    public static final String CUSTOM_ACTION_PLAY_RESUME = ACTION_PLAY_RESUME;
    public static final String CUSTOM_ACTION_MUTE_TOGGLE = ACTION_MUTE_TOGGLE;
    public static final String CUSTOM_ACTION_PLAY_PAUSE = ACTION_PLAY_PAUSE;
    public static final String CUSTOM_ACTION_VOLUME_DOWN = ACTION_VOLUME_DOWN;
    public static final String CUSTOM_ACTION_VOLUME_UP = ACTION_VOLUME_UP;
    /**
     * This alias maps to the SET command, not to APPLY_AUDIO_EFFECT_PRESET; COMMAND_LOAD_PRESET is
     * the alias that maps to APPLY.
     */
    public static final String COMMAND_APPLY_AUDIO_EFFECT_SETTINGS = COMMAND_SET_AUDIO_EFFECT_PROPERTIES;
    public static final String COMMAND_GET_AUDIO_EFFECT_SETTINGS = COMMAND_GET_AUDIO_EFFECT_PROPERTIES;
    public static final String COMMAND_GET_PRESETS = COMMAND_GET_AUDIO_EFFECT_PRESET_NAMES;
    public static final String COMMAND_LOAD_PRESET = COMMAND_APPLY_AUDIO_EFFECT_PRESET;
    public static final String COMMAND_SAVE_PRESET = COMMAND_EDIT_AUDIO_EFFECT_PRESET;
    public static final String COMMAND_DELETE_PRESETS = COMMAND_REMOVE_AUDIO_EFFECT_PRESETS;
    public static final String COMMAND_GET_TRANSCODE_STATUS = COMMAND_GET_TRANSCODER_STATE;
    /**
     * COMMAND_GET_CACHED_ART and COMMAND_GET_ART_URI both resolve to GET_ART_IMAGE, so a receiver
     * matching on the string sees one command for either name.
     */
    public static final String COMMAND_GET_CACHED_ART = COMMAND_GET_ART_IMAGE;
    public static final String COMMAND_GET_ART_URI = COMMAND_GET_ART_IMAGE;
    public static final String COMMAND_GET_LATENCY = COMMAND_GET_MINIMUM_USER_LATENCY_SECONDS;
    public static final String COMMAND_SET_USER_LATENCY = COMMAND_SET_PREFERRED_USER_LATENCY_SECONDS;
    public static final String COMMAND_SET_USER_LATENCY_ENABLED = COMMAND_SET_PREFERRED_USER_LATENCY_ENABLED;
    public static final String COMMAND_GET_TRIAL_STATUS = COMMAND_GET_REMAINING_TRIAL_TIME;
    public static final String COMMAND_START_TRANSCODE = COMMAND_TRANSCODER_CREATE;
    public static final String COMMAND_CHANGE_TRANSCODE_PRESET = COMMAND_TRANSCODER_CHANGE_PRESET;
    public static final String COMMAND_STOP_TRANSCODE = COMMAND_TRANSCODER_RELEASE;
    public static final String COMMAND_CANCEL_TRANSCODE = COMMAND_CANCEL_TRANSCODER_RELEASE;
    public static final String EVENT_LATENCY = EVENT_RAOP_SERVER_MINIMUM_USER_LATENCY_SECONDS_CHANGED;
    /**
     * EVENT_PRESET_APPLIED points at the transcoder preset event, while EVENT_PRESET_CHANGED
     * points at the audio effect preset event; match aliases by their targets, not their names.
     */
    public static final String EVENT_PRESET_APPLIED = EVENT_RAOP_SERVER_TRANSCODER_PRESET_CHANGED;
    public static final String EVENT_PRESET_CHANGED = EVENT_AUDIO_EFFECT_PRESET_VALUE_CHANGED;
    public static final String EVENT_SERVER_NAME_CHANGED = EVENT_RAOP_SERVER_NAME_CHANGED;
    /**
     * EVENT_STREAM_RESET resolves to the transcoder-started event and EVENT_TRANSCODE_REQUEST to
     * the transcoder-finished event.
     */
    public static final String EVENT_STREAM_RESET = EVENT_RAOP_SERVER_TRANSCODER_STARTED;
    public static final String EVENT_TRANSCODE_REQUEST = EVENT_RAOP_SERVER_TRANSCODER_FINISHED;
    public static final String EXTRA_SERVICE_NAME = EXTRA_SERVER_NAME_KEY;
    public static final String EXTRA_REGISTRATION_STATE = EXTRA_NSD_SERVICE_REGISTRATION_STATE_NAME_KEY;
    public static final String EXTRA_CLIENT_COUNT = EXTRA_OPEN_CLIENT_CHANNEL_COUNT_KEY;
    public static final String EXTRA_AUDIO_EFFECTS_ENABLED = EXTRA_AUDIO_EFFECTS_ENABLED_KEY;
    public static final String EXTRA_AUDIO_EFFECT_TYPES = EXTRA_AUDIO_EFFECT_TYPES_AVAILABLE_KEY;
    public static final String EXTRA_ENABLED_AUDIO_EFFECTS = EXTRA_AUDIO_EFFECT_TYPES_ENABLED_KEY;
    public static final String EXTRA_VOLUME = EXTRA_VOLUME_KEY;
    public static final String EXTRA_TRANSCODING = EXTRA_TRANSCODING_KEY;
    public static final String EXTRA_URI = EXTRA_URI_KEY;
    /**
     * EXTRA_URI and EXTRA_ITEM_URI_KEY both equal EXTRA_URI_KEY, so values stored under either
     * name overwrite each other.
     */
    public static final String EXTRA_ITEM_URI_KEY = EXTRA_URI_KEY;
    public static final String EXTRA_PRESET = EXTRA_TRANSCODER_PRESET_KEY;
    public static final String EXTRA_PRESET_NAME = EXTRA_AUDIO_EFFECT_PRESET_NAME_KEY;
    public static final String EXTRA_USER_LATENCY_ENABLED = EXTRA_USER_LATENCY_ENABLED_KEY;
    public static final String EXTRA_LATENCY_ENABLED_KEY = EXTRA_USER_LATENCY_ENABLED_KEY;
    public static final String EXTRA_TRIAL_REMAINING = EXTRA_REMAINING_TRIAL_TIME_MILLIS_KEY;
    /**
     * These three are built here rather than copied, so no earlier constant shares their strings.
     */
    public static final String EXTRA_STREAM_TIME = buildKey("extra", "STREAM_TIME");
    public static final String EXTRA_STREAM_TIME_UPDATED = buildKey("extra", "STREAM_TIME_UPDATED");
    public static final String EXTRA_SERVER_IDENTIFIER = buildKey("extra", "SERVER_IDENTIFIER");
    public static final String EXTRA_TRANSCODE_REQUEST = EXTRA_TRANSCODER_FINISHED_RESULT_KEY;

    /**
     * Puts the package name first, filters all segments with FilterPredicate(11), collects them
     * into an array from ArrayFactory(10), and joins with dots. E.g. buildKey("intent", "action",
     * "TOGGLE_SERVER") gives com.dalrato.norviren.intent.action.TOGGLE_SERVER when every segment
     * is kept; with no arguments only the package name is left.
     */
    public static String buildKey(final String... paths) {
        return TextUtils.join(".", Stream.concat(Stream.of("com.dalrato.norviren"), Stream.of(paths))
                .filter(new FilterPredicate(11)).toArray(new ArrayFactory(10)));
    }
}
