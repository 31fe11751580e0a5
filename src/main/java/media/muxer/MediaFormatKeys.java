/*
 * Maps MediaFormat key names to their value-type constants (string, integer or long) for nine
 * audio-related keys. The map is built once when the class initializes and can only be read.
 */
package media.muxer;

import android.media.MediaFormat;

import java.util.AbstractMap;
import java.util.Map;

public final class MediaFormatKeys {
    public static final Map<String, Integer> KEY_TYPES;

    static {
        // Map.ofEntries gives an unmodifiable map, so any put throws. A duplicate key in this list
        // would throw during class initialization.
        KEY_TYPES = Map.ofEntries(
                new AbstractMap.SimpleImmutableEntry<>(MediaFormat.KEY_MIME, MediaFormat.TYPE_STRING),
                new AbstractMap.SimpleImmutableEntry<>(MediaFormat.KEY_BIT_RATE, MediaFormat.TYPE_INTEGER),
                new AbstractMap.SimpleImmutableEntry<>(MediaFormat.KEY_AAC_PROFILE, MediaFormat.TYPE_INTEGER),
                new AbstractMap.SimpleImmutableEntry<>(MediaFormat.KEY_BITRATE_MODE, MediaFormat.TYPE_INTEGER),
                new AbstractMap.SimpleImmutableEntry<>(MediaFormat.KEY_FLAC_COMPRESSION_LEVEL,
                        MediaFormat.TYPE_INTEGER),
                new AbstractMap.SimpleImmutableEntry<>(MediaFormat.KEY_SAMPLE_RATE, MediaFormat.TYPE_INTEGER),
                new AbstractMap.SimpleImmutableEntry<>(MediaFormat.KEY_CHANNEL_COUNT, MediaFormat.TYPE_INTEGER),
                new AbstractMap.SimpleImmutableEntry<>(MediaFormat.KEY_CHANNEL_MASK, MediaFormat.TYPE_INTEGER),
                new AbstractMap.SimpleImmutableEntry<>(MediaFormat.KEY_DURATION, MediaFormat.TYPE_LONG)
        );
    }
}
