/*
 * Decodes a tagged byte stream into an Android Bundle, where each entry is a four-byte ASCII code,
 * a four-byte unsigned length, and then that many value bytes. parse loops over the entries and
 * looks each code up in DmapTag, skipping codes it does not know. It stores each value under its
 * code, recursing into a slice for container tags. readNumber and readUnsignedNumber pick a read
 * width from the byte length, and putNumber and putNumberArray pick the Bundle setter from the
 * boxed result. getNumber reads a value back by the tag's declared valueType, and the constructor
 * parses eagerly and keeps the result.
 */
package app.telvinix.params;

import android.os.Bundle;

import java.util.Objects;
import java.util.stream.Collectors;
import java.util.stream.IntStream;
import java.util.stream.Stream;

import app.callbacks2.IndexedMapper;
import app.callbacks2.ToIntMapper;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.function.ToLongFunction;

import tuple.Quadruple;

import bundles.BundleUtils;

import org.jboss.netty.buffer.ChannelBuffer;

import gate.ResourceGate;

public final class DmapTaggedParameter {
    /**
     * Result of parse at construction, keyed by four-character codes; container entries appear as
     * child Bundles.
     */
    public final Bundle bundle;

    /**
     * Known tag codes, each with a kind that selects how parse decodes the value and, for numeric
     * tags, the boxed type getNumber reads back. Codes compare case-sensitively, so "aeMK" and
     * "aeMk" are separate tags.
     */
    public enum DmapTag {
        DMAP_LISTING_ITEM("mlit", 1), DMAP_ITEM_KIND("mikd", 2, Byte.class), DMAP_ITEM_ID("miid", 2, Integer.class),
        DMAP_ITEM_NAME("minm", 6), DMAP_PERSISTENT_ID("mper", 2, Long.class), DMAP_STATUS("mstt", 2, Integer.class),
        DAAP_SONG_ALBUM("asal", 6), DAAP_SONG_ARTIST("asar", 6), DAAP_SONG_COMMENT("ascm", 6), DAAP_SONG_COMPOSER("ascp", 6),
        DAAP_SONG_GROUPING("agrp", 6), DAAP_SONG_EQ_PRESET("aseq", 6), DAAP_SONG_FORMAT("asfm", 6),
        DAAP_SONG_GENRE("asgn", 6), DAAP_SONG_ALBUM_ARTIST("asaa", 6), DAAP_SONG_CODEC_TYPE("ascd", 6),
        DAAP_SONG_SORT_ALBUM("assu", 6), DAAP_SONG_SORT_NAME("assn", 6), DAAP_SONG_SORT_ARTIST("assa", 6),
        DAAP_SONG_SORT_ALBUM_ARTIST("assl", 6), DAAP_SONG_SORT_COMPOSER("assc", 6), DAAP_SONG_SORT_SERIESNAME("asss",
        6),
        DAAP_SONG_PODCAST_URL("aspu", 6), DAAP_SONG_CATEGORY("asct", 6), DAAP_SONG_CONTENT_DESCRIPTION("ascn", 6),
        DAAP_SONG_DESCRIPTION("asdt", 6), DAAP_SONG_COMPILATION("asco", 7), DAAP_SONG_DISABLED("asdb", 7),
        DAAP_SONG_SKIP_WHEN_SHUFFLING("ases", 7), DAAP_SONG_BIT_RATE("asbr", 3, Integer.class),
        DAAP_SONG_DATE_ADDED("asda", 3, Long.class), DAAP_SONG_DATE_MODIFIED("asdm", 3, Long.class),
        DAAP_SONG_DISC_NUMBER("asdn", 3, Integer.class), DAAP_SONG_DISC_COUNT("asdc", 3, Integer.class),
        DAAP_SONG_RELATIVE_VOLUME("asrv", 2, Short.class), DAAP_SONG_SAMPLE_RATE("assr", 3, Long.class),
        DAAP_SONG_SIZE("assz", 3, Long.class), DAAP_SONG_START_TIME("asst", 3, Long.class),
        DAAP_SONG_STOP_TIME("assp", 3, Long.class), DAAP_SONG_TIME("astm", 3, Long.class),
        DAAP_SONG_USER_RATING("asur", 3, Short.class), DAAP_SONG_TRACK_COUNT("astc", 3, Integer.class),
        DAAP_SONG_TRACK_NUMBER("astn", 3, Integer.class), DAAP_SONG_YEAR("asyr", 3, Integer.class),
        DAAP_SONG_DATA_KIND("asdk", 2, Byte.class), DAAP_SONG_BEATS_PER_MINUTE("asbt", 3, Integer.class),
        DAAP_SONG_PLAY_COUNT("aspc", 3, Long.class), DAAP_SONG_SKIP_COUNT("askp", 3, Long.class),
        DAAP_SONG_CODEC_SUBTYPE("ascs", 2, Integer.class), DAAP_SONG_CONTENT_RATING("ascr", 2, Byte.class),
        DAAP_SONG_ALBUM_ID("asai", 2, Long.class), DAAP_SONG_LONG_SIZE("asls", 2, Long.class),
        DAAP_SONG_GAPLESS("asgp", 7), DAAP_SONG_HAS_BEEN_PLAYED("ashp", 7),
        DAAP_REMEMBER_PLAYBACK_POSITION("asbk", 7), UNKNOWN_CMGT("cmgt", 1), CMGT_VOLUME("cmvo", 2, Integer.class),
        CMGT_REMAINING_TIME("cant", 3, Long.class), CMGT_TOTAL_TIME("cast", 3, Long.class),
        CMGT_SHUFFLE_STATE("cash", 7), CMGT_REPEAT_STATE("carp", 7), UNKNOWN_CMST("cmst", 1),
        CMST_PLAY_STATUS("caps", 2, Byte.class), CMST_QUARTET_OF_ID("canp", 4, Integer.class),
        CMST_TRACK_NAME("cann", 6), CMST_ARTIST_NAME("cana", 6), CMST_ALBUM_NAME("canl", 6),
        APPLE_ITUNES_SONG_LOVE("aels", 2, Byte.class), APPLE_ITUNES_IS_PODCAST("aePC", 7),
        APPLE_ITUNES_HAS_VIDEO("aeHV", 7), APPLE_ITUNES_IS_HD_VIDEO("aeHD", 7), APPLE_ITUNES_NORM_VOLUME("aeNV", 2,
        Integer.class),
        APPLE_ITUNES_MEDIA_KIND("aeMK", 2, Byte.class), APPLE_ITUNES_EXTENDED_MEDIA_KIND("aeMk", 3, Integer.class),
        APPLE_ITUNES_EPISODE_SORT("aeES", 2, Integer.class), APPLE_ITUNES_SEASON_NUM("aeSU", 3, Long.class),
        APPLE_ITUNES_GAPLESS_HEUR("aeGH", 2, Integer.class), APPLE_ITUNES_GAPLESS_ENC_DR("aeGD", 2, Integer.class),
        APPLE_ITUNES_GAPLESS_DUR("aeGU", 3, Long.class), APPLE_ITUNES_GAPLESS_RESY("aeGR", 2, Long.class),
        APPLE_ITUNES_GAPLESS_END_DEL("aeGE", 2, Integer.class), APPLE_ITUNES_STORE_PERS_ID("aeSE", 2, Long.class),
        APPLE_ITUNES_DRM_VERSIONS("aeDV", 2, Integer.class), APPLE_ITUNES_DRM_PLATFORM_ID("aeDP", 2, Integer.class),
        APPLE_ITUNES_DRM_USER_ID("aeDR", 2, Long.class), APPLE_ITUNES_NON_DRM_USER_ID("aeND", 2, Long.class),
        APPLE_ITUNES_DRM_KEY1_ID("aeK1", 3, Long.class), APPLE_ITUNES_DRM_KEY2_ID("aeK2", 3, Long.class),
        APPLE_ITUNES_SERIES_NAME("aeSN", 6), APPLE_ITUNES_EPISODE_NUM_STR("aeEN", 6),
        APPLE_ITUNES_CONTENT_RATING("aeCR", 6), APPLE_ITUNES_XID("aeXD", 6);

        public final String code;
        /**
         * Passed through ResourceGate.ordinal to choose the switch case in parse; the values in
         * use are 1, 2, 3, 4, 6 and 7.
         */
        public final int kind;
        /**
         * Null for tags built with the two-argument constructor (text, flags, containers), and
         * getNumber rejects those.
         */
        public final Class<? extends Number> valueType;

        /**
         * Linear scan over every constant. Throws IllegalArgumentException when nothing matches,
         * which parse catches to skip unknown entries.
         */
        public static DmapTag fromKey(String key) {
            DmapTag[] values = DmapTag.values();
            int length = values.length;
            for (int i = 0; i < length; i++) {
                DmapTag tag = values[i];
                if (tag.code.equals(key)) {
                    return tag;
                }
            }
            throw new IllegalArgumentException();
        }

        private <T extends Number> DmapTag(String code, int kind, Class<T> valueType) {
            this.code = code;
            this.kind = kind;
            this.valueType = valueType;
        }

        DmapTag(String code, int kind) {
            this(code, kind, null);
        }
    }

    /**
     * Consumes all readable bytes of reader, so a malformed stream makes construction throw.
     */
    public DmapTaggedParameter(ChannelBuffer reader) {
        this.bundle = parse(reader);
    }

    /**
     * Reads entries until reader is empty, and the result holds only the last value for a code
     * that appears twice. Fewer than eight bytes left for a header makes the Netty reads throw.
     */
    public static Bundle parse(ChannelBuffer reader) {
        Bundle bundle = new Bundle();
        while (reader.readableBytes() > 0) {
            byte[] tagBytes = new byte[4];
            reader.readBytes(tagBytes);
            String key = new String(tagBytes, StandardCharsets.US_ASCII);
            // Held as a long from an unsigned 32-bit read; the check below rejects any length
            // beyond the bytes remaining, so a value can't run past the buffer.
            long length = reader.readUnsignedInt();
            if (length > reader.readableBytes()) {
                throw new IllegalArgumentException();
            }
            // Marks the value start so the finally block can rewind and skip exactly length bytes,
            // whatever a case consumed, including nothing for unknown tags and a separate slice
            // for containers.
            reader.markReaderIndex();
            try {
                DmapTag tag;
                try {
                    tag = DmapTag.fromKey(key);
                } catch (IllegalArgumentException e) {
                    // Unknown tags are skipped.
                    continue;
                }
                // ResourceGate.ordinal maps the tag's kind to a case index below, and a result
                // outside 0 to 6 throws IllegalStateException.
                switch (ResourceGate.ordinal(tag.kind)) {
                    case 0:
                        // The slice shares the bytes but has its own indexes, so the recursive
                        // parse leaves reader where it was and the finally block does the skip.
                        bundle.putBundle(key, parse(reader.slice(reader.readerIndex(), (int) length)));
                        break;
                    case 1:
                        // Signed scalar: length must be 1, 2, 3, 4 or 8. For example, a 4-byte
                        // value becomes an Integer stored with putInt.
                        putNumber(bundle, key, readNumber(reader, (int) length));
                        break;
                    case 2:
                        // Unsigned reads widen one step: 1 byte gives a Short, 2 or 3 an Integer,
                        // and 4 a Long, so a byte 0xFF is stored as the Short 255.
                        putNumber(bundle, key, readUnsignedNumber(reader, (int) length));
                        break;
                    case 3:
                        // Four equal-width elements of length/4 bytes each: a 16-byte value gives
                        // four 4-byte Integers, and an 8-byte value gives four Shorts.
                        List list = (List) Stream.generate(new NumberSupplier(length, reader)).limit(4L).collect(Collectors.toList());
                        putNumberArray(bundle, key, Quadruple.fromList(list));
                        break;
                    case 4:
                        // Unsigned variant: an 8-byte value gives four 2-byte unsigned reads, that
                        // is four Integers, stored as an int array.
                        List list2 = (List) Stream.generate(new UnsignedNumberSupplier(length, reader)).limit(4L).collect(Collectors.toList());
                        putNumberArray(bundle, key, Quadruple.fromList(list2));
                        break;
                    case 5: {
                        byte[] valueBytes = new byte[(int) length];
                        reader.readBytes(valueBytes);
                        // Text decoded from exactly length bytes using the platform default
                        // charset.
                        bundle.putString(key, new String(valueBytes));
                        break;
                    }
                    case 6:
                        // Flag: any nonzero value of the given width counts as true, so a 1-byte
                        // 0x01 gives true and 0x00 gives false.
                        bundle.putBoolean(key, readNumber(reader, (int) length).shortValue() != 0);
                        break;
                    default:
                        throw new IllegalStateException();
                }
            } finally {
                // Always continue after this entry, whatever was read from it.
                reader.resetReaderIndex();
                reader.skipBytes((int) length);
            }
        }
        return bundle;
    }

    /**
     * Returns null when the code is absent. The getter follows the tag's valueType, while
     * putNumber chose the setter from the wire width, so the two agree only when the width
     * matches; for example, a Long tag sent in 4 bytes was stored with putInt. Tags with no
     * valueType throw NullPointerException from requireNonNull.
     */
    public static Number getNumber(Bundle bundle, DmapTag dmapTag) {
        String key = dmapTag.code;
        if (!bundle.containsKey(key)) {
            return null;
        }
        Class<? extends Number> valueType = dmapTag.valueType;
        Objects.requireNonNull(valueType);
        if (valueType == Byte.class) {
            return bundle.getByte(key);
        }
        if (valueType == Short.class) {
            return bundle.getShort(key);
        }
        if (valueType == Integer.class) {
            return bundle.getInt(key);
        }
        if (valueType != Long.class) {
            throw new IllegalStateException();
        }
        return bundle.getLong(key);
    }

    /**
     * Chooses the Bundle setter from the runtime boxed type; any other Number, such as a Double,
     * throws IllegalArgumentException.
     */
    public static void putNumber(Bundle bundle, String key, Number number) {
        if (number instanceof Byte) {
            bundle.putByte(key, number.byteValue());
        } else if (number instanceof Short) {
            bundle.putShort(key, number.shortValue());
        } else if (number instanceof Integer) {
            bundle.putInt(key, number.intValue());
        } else if (number instanceof Long) {
            bundle.putLong(key, number.longValue());
        } else {
            throw new IllegalArgumentException();
        }
    }

    /**
     * The first element's type alone decides the array type, and the other three are narrowed or
     * widened by the matching xxxValue call. Integer and Long quadruples are built from a stream
     * over indices 0 to 3 mapped by IndexedMapper.
     */
    public static void putNumberArray(Bundle bundle, String key, Quadruple<Number, Number, Number, Number> quadruple) {
        Number number = quadruple.first;
        if (number instanceof Byte) {
            bundle.putByteArray(key, new byte[]{number.byteValue(), quadruple.second.byteValue(), quadruple.third.byteValue(), quadruple.fourth.byteValue()});
        } else if (number instanceof Short) {
            bundle.putShortArray(key, new short[]{number.shortValue(), quadruple.second.shortValue(), quadruple.third.shortValue(), quadruple.fourth.shortValue()});
        } else {
            Stream mapToObj = IntStream.range(0, 4).mapToObj(new IndexedMapper(quadruple, 1));
            if (number instanceof Integer) {
                bundle.putIntArray(key, mapToObj.mapToInt(new ToIntMapper(3)).toArray());
            } else if (number instanceof Long) {
                bundle.putLongArray(key, mapToObj.mapToLong((ToLongFunction<Number>) Number::longValue).toArray());
            } else {
                throw new IllegalArgumentException();
            }
        }
    }

    /**
     * Width in bytes equals size. Size 3 reads a sign-extended 24-bit medium, and the boxed
     * results are Byte, Short, Integer, Integer and Long for sizes 1, 2, 3, 4 and 8. Any other
     * size throws IllegalArgumentException.
     */
    public static Number readNumber(ChannelBuffer reader, int size) {
        if (size == 1) {
            return reader.readByte();
        }
        if (size == 2) {
            return reader.readShort();
        }
        if (size == 3) {
            return reader.readMedium();
        }
        if (size == 4) {
            return reader.readInt();
        }
        if (size == 8) {
            return reader.readLong();
        }
        throw new IllegalArgumentException();
    }

    /**
     * Each unsigned read returns the next wider Java type, so sizes 1, 2, 3 and 4 box as Short,
     * Integer, Integer and Long. Size 8 uses readLong, as the signed path does.
     */
    public static Number readUnsignedNumber(ChannelBuffer reader, int size) {
        if (size == 1) {
            return reader.readUnsignedByte();
        }
        if (size == 2) {
            return reader.readUnsignedShort();
        }
        if (size == 3) {
            return reader.readUnsignedMedium();
        }
        if (size == 4) {
            return reader.readUnsignedInt();
        }
        if (size == 8) {
            return reader.readLong();
        }
        throw new IllegalArgumentException();
    }

    /**
     * Requires the exact class and delegates the content comparison of the two bundles to
     * BundleUtils.areEqual.
     */
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || DmapTaggedParameter.class != obj.getClass()) {
            return false;
        }
        return BundleUtils.areEqual(this.bundle, ((DmapTaggedParameter) obj).bundle);
    }

    public final int hashCode() {
        return Objects.hash(new Object[]{this.bundle});
    }

    public final String toString() {
        return "RaopDMAPTaggedParameter{fBundle=" + this.bundle + '}';
    }
}
