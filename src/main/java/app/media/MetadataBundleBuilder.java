/*
 * Keeps one Bundle of media metadata in step with tagged parameter responses. A static table maps
 * one or more DmapTag values to each metadata key. update walks that table, picks the first
 * present tag for each key and hands it to putAttributes. putAttributes reads the value according
 * to the tag's kind and stores it as a string, long, rating or localized text, or removes the key.
 * A null response clears every mapped key, and the constructor's reset(true) means a new builder
 * starts with none of these keys set.
 */
package app.media;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.media.MediaMetadata;
import android.os.Bundle;
import android.support.v4.media.RatingCompat;
import android.text.TextUtils;

import app.callbacks2.FilterPredicate;
import app.effect.ui.MatchPredicate;
import app.functions.ExceptionSupplier;
import app.telvinix.params.DmapTaggedParameter;
import app.telvinix.params.DmapTaggedParameter.DmapTag;
import gate.ResourceGate;

import com.dalrato.norviren.R;

import java.util.AbstractMap;
import java.util.Map;
import java.util.Optional;
import java.util.function.Function;
import java.util.stream.Stream;

public final class MetadataBundleBuilder {

    /**
     * The single Bundle this builder writes into; values refers to the same object.
     */
    public final Bundle metadata;
    public final Resources resources;

    /**
     * Keys are arrays, which compare by identity, so a get with a fresh array never matches;
     * entries have to be found by scanning, as putAttributes does. Within an array earlier tags
     * win in update: DMAP_ITEM_NAME is preferred over CMST_TRACK_NAME for the title.
     */
    public final static Map<DmapTag[], String> keyMappings;
    /**
     * Expected value class for each metadata key, including the art and art content type keys that
     * keyMappings leaves out.
     */
    public final static Map<String, Class<?>> valueTypes;

    static {
        // Map.ofEntries builds an immutable map and rejects null keys or values, so a null key
        // constant here would throw during class initialization.
        keyMappings = Map.ofEntries(

                new AbstractMap.SimpleImmutableEntry<>(
                        new DmapTag[] { DmapTag.DMAP_ITEM_NAME, DmapTag.CMST_TRACK_NAME },
                        MediaMetadata.METADATA_KEY_TITLE),

                new AbstractMap.SimpleImmutableEntry<>(
                        new DmapTag[] { DmapTag.DAAP_SONG_ARTIST, DmapTag.CMST_ARTIST_NAME },
                        MediaMetadata.METADATA_KEY_ARTIST),

                new AbstractMap.SimpleImmutableEntry<>(
                        new DmapTag[] { DmapTag.DAAP_SONG_ALBUM, DmapTag.CMST_ALBUM_NAME },
                        MediaMetadata.METADATA_KEY_ALBUM),

                new AbstractMap.SimpleImmutableEntry<>(
                        new DmapTag[] { DmapTag.DAAP_SONG_COMPOSER },
                        MediaMetadata.METADATA_KEY_COMPOSER),

                new AbstractMap.SimpleImmutableEntry<>(
                        new DmapTag[] { DmapTag.DAAP_SONG_GENRE },
                        MediaMetadata.METADATA_KEY_GENRE),

                new AbstractMap.SimpleImmutableEntry<>(
                        new DmapTag[] { DmapTag.DAAP_SONG_ALBUM_ARTIST },
                        MediaMetadata.METADATA_KEY_ALBUM_ARTIST),

                new AbstractMap.SimpleImmutableEntry<>(
                        new DmapTag[] { DmapTag.DAAP_SONG_COMMENT },
                        MediaMetadata.METADATA_KEY_DISPLAY_DESCRIPTION),

                new AbstractMap.SimpleImmutableEntry<>(
                        new DmapTag[] { DmapTag.DAAP_SONG_DESCRIPTION },
                        Keys.METADATA_DESCRIPTION_KEY),

                new AbstractMap.SimpleImmutableEntry<>(
                        new DmapTag[] { DmapTag.DAAP_SONG_FORMAT },
                        Keys.METADATA_FORMAT_KEY),

                new AbstractMap.SimpleImmutableEntry<>(
                        new DmapTag[] { DmapTag.DAAP_SONG_TIME, DmapTag.CMGT_TOTAL_TIME },
                        MediaMetadata.METADATA_KEY_DURATION),

                new AbstractMap.SimpleImmutableEntry<>(
                        new DmapTag[] { DmapTag.DAAP_SONG_TRACK_NUMBER },
                        MediaMetadata.METADATA_KEY_TRACK_NUMBER),

                new AbstractMap.SimpleImmutableEntry<>(
                        new DmapTag[] { DmapTag.DAAP_SONG_TRACK_COUNT },
                        MediaMetadata.METADATA_KEY_NUM_TRACKS),

                new AbstractMap.SimpleImmutableEntry<>(
                        new DmapTag[] { DmapTag.DAAP_SONG_DISC_NUMBER },
                        MediaMetadata.METADATA_KEY_DISC_NUMBER),

                new AbstractMap.SimpleImmutableEntry<>(
                        new DmapTag[] { DmapTag.DAAP_SONG_YEAR },
                        MediaMetadata.METADATA_KEY_YEAR),

                new AbstractMap.SimpleImmutableEntry<>(
                        new DmapTag[] { DmapTag.DMAP_ITEM_ID },
                        Keys.METADATA_DMAP_ITEM_ID_KEY),

                new AbstractMap.SimpleImmutableEntry<>(
                        new DmapTag[] { DmapTag.DAAP_SONG_DISC_COUNT },
                        Keys.METADATA_NUM_DISCS_KEY),

                new AbstractMap.SimpleImmutableEntry<>(
                        new DmapTag[] { DmapTag.DAAP_SONG_BEATS_PER_MINUTE },
                        Keys.METADATA_BEATS_PER_MINUTE_KEY),

                new AbstractMap.SimpleImmutableEntry<>(
                        new DmapTag[] { DmapTag.DAAP_SONG_PLAY_COUNT },
                        Keys.METADATA_PLAY_COUNT_KEY),

                new AbstractMap.SimpleImmutableEntry<>(
                        new DmapTag[] { DmapTag.APPLE_ITUNES_SONG_LOVE },
                        MediaMetadata.METADATA_KEY_RATING),

                new AbstractMap.SimpleImmutableEntry<>(
                        new DmapTag[] { DmapTag.DAAP_SONG_USER_RATING },
                        MediaMetadata.METADATA_KEY_USER_RATING),

                new AbstractMap.SimpleImmutableEntry<>(
                        new DmapTag[] { DmapTag.DAAP_SONG_LONG_SIZE },
                        Keys.METADATA_SIZE_KEY),

                new AbstractMap.SimpleImmutableEntry<>(
                        new DmapTag[] { DmapTag.DAAP_SONG_BIT_RATE },
                        Keys.METADATA_BIT_RATE_KEY),

                new AbstractMap.SimpleImmutableEntry<>(
                        new DmapTag[] { DmapTag.DAAP_SONG_SAMPLE_RATE },
                        Keys.METADATA_SAMPLE_RATE_KEY),

                new AbstractMap.SimpleImmutableEntry<>(
                        new DmapTag[] { DmapTag.DAAP_SONG_DATE_MODIFIED },
                        Keys.METADATA_DATE_MODIFIED_KEY),

                new AbstractMap.SimpleImmutableEntry<>(
                        new DmapTag[] { DmapTag.DAAP_SONG_DATE_ADDED },
                        Keys.METADATA_DATE_ADDED_KEY),

                new AbstractMap.SimpleImmutableEntry<>(
                        new DmapTag[] { DmapTag.DAAP_SONG_COMPILATION },
                        MediaMetadata.METADATA_KEY_COMPILATION));

        valueTypes = Map.ofEntries(
                new AbstractMap.SimpleImmutableEntry<>(MediaMetadata.METADATA_KEY_ART, Bitmap.class),
                new AbstractMap.SimpleImmutableEntry<>(MediaMetadata.METADATA_KEY_DURATION, Long.class),
                new AbstractMap.SimpleImmutableEntry<>(MediaMetadata.METADATA_KEY_TRACK_NUMBER, Long.class),
                new AbstractMap.SimpleImmutableEntry<>(MediaMetadata.METADATA_KEY_NUM_TRACKS, Long.class),
                new AbstractMap.SimpleImmutableEntry<>(MediaMetadata.METADATA_KEY_DISC_NUMBER, Long.class),
                new AbstractMap.SimpleImmutableEntry<>(MediaMetadata.METADATA_KEY_YEAR, Long.class),
                new AbstractMap.SimpleImmutableEntry<>(Keys.METADATA_DMAP_ITEM_ID_KEY, Long.class),
                new AbstractMap.SimpleImmutableEntry<>(Keys.METADATA_NUM_DISCS_KEY, Long.class),
                new AbstractMap.SimpleImmutableEntry<>(Keys.METADATA_BEATS_PER_MINUTE_KEY, Long.class),
                new AbstractMap.SimpleImmutableEntry<>(Keys.METADATA_PLAY_COUNT_KEY, Long.class),
                new AbstractMap.SimpleImmutableEntry<>(Keys.METADATA_SIZE_KEY, Long.class),
                new AbstractMap.SimpleImmutableEntry<>(Keys.METADATA_BIT_RATE_KEY, Long.class),
                new AbstractMap.SimpleImmutableEntry<>(Keys.METADATA_SAMPLE_RATE_KEY, Long.class),
                new AbstractMap.SimpleImmutableEntry<>(Keys.METADATA_DATE_MODIFIED_KEY, Long.class),
                new AbstractMap.SimpleImmutableEntry<>(Keys.METADATA_DATE_ADDED_KEY, Long.class),
                new AbstractMap.SimpleImmutableEntry<>(MediaMetadata.METADATA_KEY_RATING, RatingCompat.class),
                new AbstractMap.SimpleImmutableEntry<>(MediaMetadata.METADATA_KEY_USER_RATING, RatingCompat.class),
                new AbstractMap.SimpleImmutableEntry<>(MediaMetadata.METADATA_KEY_TITLE, CharSequence.class),
                new AbstractMap.SimpleImmutableEntry<>(MediaMetadata.METADATA_KEY_ARTIST, CharSequence.class),
                new AbstractMap.SimpleImmutableEntry<>(MediaMetadata.METADATA_KEY_ALBUM, CharSequence.class),
                new AbstractMap.SimpleImmutableEntry<>(MediaMetadata.METADATA_KEY_COMPOSER, CharSequence.class),
                new AbstractMap.SimpleImmutableEntry<>(MediaMetadata.METADATA_KEY_GENRE, CharSequence.class),
                new AbstractMap.SimpleImmutableEntry<>(MediaMetadata.METADATA_KEY_ALBUM_ARTIST, CharSequence.class),
                new AbstractMap.SimpleImmutableEntry<>(MediaMetadata.METADATA_KEY_DISPLAY_DESCRIPTION, CharSequence.class),
                new AbstractMap.SimpleImmutableEntry<>(MediaMetadata.METADATA_KEY_COMPILATION, CharSequence.class),
                new AbstractMap.SimpleImmutableEntry<>(Keys.METADATA_DESCRIPTION_KEY, CharSequence.class),
                new AbstractMap.SimpleImmutableEntry<>(Keys.METADATA_FORMAT_KEY, CharSequence.class),
                new AbstractMap.SimpleImmutableEntry<>(Keys.METADATA_ART_CONTENT_TYPE_KEY, CharSequence.class)
        );
        // KEY_TYPES is the same map object as valueTypes, not a copy.
        KEY_TYPES = valueTypes;
    }

    /**
     * The names the service reads: the same map, bundle and reset.
     */
    public static final Map<String, Class<?>> KEY_TYPES;
    /**
     * One static monitor object shared by all builders.
     */
    public static final Object LOCK = new Object();
    public final Bundle values;
    /**
     * Duration in milliseconds from the sender's progress; used when no DURATION value is set.
     */
    public long duration;

    public final void clear(boolean all) {
        reset(all);
    }

    public long lastTrackId = -1;

    public MetadataBundleBuilder(Resources resources) {
        // metadata must be assigned before reset runs, because reset and update read it through
        // this.metadata.
        this.metadata = new Bundle();
        this.values = this.metadata;
        this.resources = resources;

        // On the fresh Bundle this removes nothing, but it still runs update(null) and sets
        // lastTrackId to -1.
        reset(true);
    }

    /**
     * The art and art content type keys are outside keyMappings, so only a reset with all set to
     * true removes them. reset(false) keeps the artwork, while update(null) still clears every
     * mapped text, number and rating key.
     */
    public final void reset(boolean all) {
        Bundle bundle = this.metadata;
        if (all) {
            bundle.remove(MediaMetadata.METADATA_KEY_ART);
            bundle.remove(Keys.METADATA_ART_CONTENT_TYPE_KEY);
        }

        lastTrackId = -1;

        update(null);
    }

    /**
     * For each tag, finds its metadata key and then reads the tag's value from params according to
     * the tag's kind. Kinds 1 and 2 take the numeric path, 5 is read as a string, 6 as a boolean,
     * and any other kind throws IllegalStateException. For string and numeric tags an absent or
     * empty value removes the key rather than leaving a stale one.
     */
    public final void putAttributes(Bundle params, DmapTag... attrs) {
        for (DmapTag attr : attrs) {
            // Takes the key of the first table entry that MatchPredicate accepts for this tag.
            // With no match, orElseThrow raises whatever ExceptionSupplier(9) supplies, so every
            // tag passed here needs an entry in keyMappings.
            String key = keyMappings.entrySet().stream()
                    .filter(new MatchPredicate<>(6, attr))
                    .findFirst()
                    .map((Function<Map.Entry<DmapTag[], String>, String>) new MappingFunction(2))
                    .orElseThrow(new ExceptionSupplier(9));

            int kind = ResourceGate.ordinal(attr.kind);

            Bundle metadata = this.metadata;
            // Kinds 1 and 2 skip this block and reach the numeric handling after the continue.
            if (kind != 1 && kind != 2) {
                String tag = attr.code;
                if (kind != 5) {
                    if (kind == 6) {
                        switch (key) {
                        case MediaMetadata.METADATA_KEY_COMPILATION:
                            // Bundle.getBoolean returns false for an absent tag, so a missing
                            // compilation flag removes the key instead of storing the localized
                            // text.
                            if (params.getBoolean(tag)) {
                                metadata.putCharSequence(key,
                                        resources.getText(R.string.value_metadata_key_compilation_true));
                            }
                            else {
                                metadata.remove(key);
                            }
                            break;
                        default:
                            // Other boolean keys are stored as 1 or 0, and an absent tag also
                            // stores 0.
                            metadata.putLong(key, params.getBoolean(tag) ? 1 : 0);
                            break;
                        }
                    }
                    else {
                        throw new IllegalStateException(attr.toString());
                    }
                }
                else {
                    String str = params.getString(tag);
                    // TextUtils.isEmpty treats null and an empty string alike, so both remove the
                    // key.
                    if (! TextUtils.isEmpty(str)) {
                        metadata.putString(key, str);
                    }
                    else {
                        metadata.remove(key);
                    }
                }
                continue;
            }

            Number number = DmapTaggedParameter.getNumber(params, attr);
            // A null number removes the key.
            if (number != null) {
                // tags that need special handling, by ordinal
                switch (attr.ordinal()) {
                // The tag with ordinal 67 becomes a heart rating: a nonzero low byte is a heart
                // and zero is none.
                case 67:
                    metadata.putParcelable(key, RatingCompat.newHeartRating(
                            number.byteValue() != 0));
                    break;
                // For ordinal 45, zero counts as absent and removes the key, so a 0 value is never
                // stored.
                case 45:
                    if (number.intValue() != 0) {
                        metadata.putLong(key, number.longValue());
                    }
                    else {
                        metadata.remove(key);
                    }
                    break;
                // For ordinal 40 the value is divided by 20 to give a five-star rating: 100 gives
                // 5.0 stars, 60 gives 3.0 and 0 gives 0.0.
                case 40:
                    metadata.putParcelable(key, RatingCompat.newStarRating(
                            RatingCompat.RATING_5_STARS, number.floatValue() / 20));
                    break;
                default:
                    // Every other numeric tag is stored unchanged as a long.
                    metadata.putLong(key, number.longValue());
                    break;
                }
            }
            else {
                metadata.remove(key);
            }
        }
    }

    public final void update(DmapTaggedParameter response) {
        // Takes the response's bundle and passes it through ValueMappers(24); a null response, a
        // null bundle or a null mapped result leaves params null.
        Bundle params = (Bundle) Optional.ofNullable(response).map(new MappingFunction(1))
                .map(new ValueMappers(24)).orElse(null);

        Byte kind;

        if (params != null) {
            // The cast needs getNumber to return a Byte for this tag, and byte 2 is used when the
            // bundle has no item kind. kind is null exactly when params is null, and only that
            // nullness is tested below.
            kind = Optional
                    .ofNullable((Byte) DmapTaggedParameter.getNumber(params, DmapTag.DMAP_ITEM_KIND))
                    .orElse(Byte.valueOf((byte) 2));
        }
        else {
            kind = null;
        }

        final Bundle metadata = this.metadata;
        final Map<DmapTag[], String> keyMappings = MetadataBundleBuilder.keyMappings;

        if (kind != null) {
            for (Map.Entry<DmapTag[], String> tagEntry : keyMappings.entrySet()) {
                DmapTag[] codes = tagEntry.getKey();
                String key = tagEntry.getValue();

                // Stream.of over an array keeps the array's order, so findFirst picks the earliest
                // tag that the FilterPredicate accepts against params. When no tag is accepted,
                // the key is removed so a value from an earlier response does not linger.
                DmapTag tag = Stream.of(codes)
                        .filter(new FilterPredicate<>(7, params))
                        .findFirst().orElse(null);

                if (tag == null) {
                    metadata.remove(key);
                }
                else {
                    putAttributes(params, tag);
                }
            }
        }
        else {
            // With no response every mapped key is removed; the art keys are left untouched here.
            for (String key : keyMappings.values()) {
                metadata.remove(key);
            }
        }
    }
}
