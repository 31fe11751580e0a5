/*
 * One-step accessor used inside Optional.map chains, with kind choosing which property to read or
 * which value to build from the input. Most kinds read from a MediaControllerCompat: transport
 * controls, metadata, playback state or extras. Others read from metadata, a playback state, a
 * Bundle, a Context, a string array, a LayerDrawable, an ImageView or a TransitionInflater, and
 * several kinds share the same body. Each kind casts its input to the type it expects, so a
 * mismatched input throws ClassCastException, and a null result turns the surrounding Optional
 * empty.
 */
package app.callbacks2;

import android.content.Context;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.text.TextUtils;

import app.callbacks.ValuePredicate;
import app.media.Keys;
import app.media.util.PlaybackUtils;
import app.prefs.PreferenceStore;
import androidx.transition.TransitionInflater;
import android.widget.ImageView;
import com.dalrato.norviren.R;
import com.dalrato.norviren.fragment.MainFragment;

import java.util.Arrays;
import java.util.Objects;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import java.util.Set;

public final class MediaFunctions implements java.util.function.Function {
    /**
     * Fixed at construction; values 0 to 28 have their own case, and any other value takes the
     * default, which reads the controller's extras.
     */
    public final int kind;
    public MediaFunctions(int kind) {
        this.kind = kind;
    }

    public Object apply(Object value) {
        int kind = this.kind;
        Object result = value;
        switch (kind) {
            case 0: {
                MediaControllerCompat m = (MediaControllerCompat) result;
                // Kind 0 gives the transport controls, through which playback commands are sent.
                result = m.getTransportControls();
                break;
            }
            case 1: {
                MediaMetadataCompat metadata = (MediaMetadataCompat) result;
                int tagIndex = MainFragment.TAG_INDEX;
                // Kind 1 builds a multi-line summary from title, artist, album and the description
                // key, in that order.
                Stream stream = Stream.of(MediaMetadataCompat.METADATA_KEY_TITLE,
                        MediaMetadataCompat.METADATA_KEY_ARTIST,
                        MediaMetadataCompat.METADATA_KEY_ALBUM,
                        Keys.METADATA_DESCRIPTION_KEY);
                // The null check comes before the lazy stream runs, so a missing metadata object
                // fails here instead of inside a mapping step.
                Objects.requireNonNull(metadata);
                // Each key's value comes from MetadataArtistFunction and is filtered by
                // ValuePredicate(14). For example, if only title "Song" and artist "Band" pass,
                // the result is "Song\nBand"; if none pass, it is the empty string.
                result = TextUtils.join("\n", stream
                        .map(new MetadataArtistFunction(metadata, 0))
                        .filter(new ValuePredicate(14))
                        .toArray(new ArrayFactory(0)));
                break;
            }
            case 2: {
                PlaybackStateCompat s = (PlaybackStateCompat) result;
                // Kinds 2 and 16 both read the extras of a playback state.
                result = s.getExtras();
                break;
            }
            case 3: {
                // Kinds 3, 5, 7 and 13 read the current metadata; kinds 4, 12, 14, 19, 23 and 25
                // read the playback state; kinds 18, 21, 28 and the default read the controller
                // extras.
                MediaControllerCompat m = (MediaControllerCompat) result;
                result = m.getMetadata();
                break;
            }
            case 4: {
                MediaControllerCompat m = (MediaControllerCompat) result;
                result = m.getPlaybackState();
                break;
            }
            case 5: {
                MediaControllerCompat m = (MediaControllerCompat) result;
                result = m.getMetadata();
                break;
            }
            case 6: {
                Context context = (Context) result;
                int tagIndex = MainFragment.TAG_INDEX;
                PreferenceStore prefs = PreferenceStore.fromContext(context);
                // Kind 6 returns the Optional from findString itself, not a String, so a caller
                // mapping with it gets a nested Optional.
                result = prefs.findString(PreferenceStore.PreferenceKey.RAOP_SERVER_TRANSCODER_PRESET, context);
                break;
            }
            case 7: {
                MediaControllerCompat m = (MediaControllerCompat) result;
                result = m.getMetadata();
                break;
            }
            case 8: {
                Bundle extras = (Bundle) result;
                // Kinds 8 and 24 both derive a rating type from a Bundle through PlaybackUtils.
                result = PlaybackUtils.getRatingType(extras);
                break;
            }
            case 9: {
                MediaMetadataCompat metadata = (MediaMetadataCompat) result;
                int tagIndex = MainFragment.TAG_INDEX;
                // Kind 9 reads the art content type string, which is null when the key is absent.
                result = metadata.getString(Keys.METADATA_ART_CONTENT_TYPE_KEY);
                break;
            }
            case 10: {
                PlaybackStateCompat s = (PlaybackStateCompat) result;
                // Kind 10 boxes the int state into an Integer.
                result = s.getState();
                break;
            }
            case 11: {
                MediaMetadataCompat metadata = (MediaMetadataCompat) result;
                int tagIndex = MainFragment.TAG_INDEX;
                // Kind 11 is kind 1 without the description key and with ValuePredicate(17) as the
                // filter; if only title "Song" and album "Live" pass, the result is "Song\nLive".
                result = TextUtils.join("\n", Stream.of(MediaMetadataCompat.METADATA_KEY_TITLE,
                                MediaMetadataCompat.METADATA_KEY_ARTIST,
                                MediaMetadataCompat.METADATA_KEY_ALBUM)
                        .map(new MetadataArtistFunction(metadata, 0))
                        .filter(new ValuePredicate(17))
                        .toArray(new ArrayFactory(1)));
                break;
            }
            case 12: {
                MediaControllerCompat m = (MediaControllerCompat) result;
                result = m.getPlaybackState();
                break;
            }
            case 13: {
                MediaControllerCompat m = (MediaControllerCompat) result;
                result = m.getMetadata();
                break;
            }
            case 14: {
                MediaControllerCompat m = (MediaControllerCompat) result;
                result = m.getPlaybackState();
                break;
            }
            case 15: {
                TransitionInflater loader = (TransitionInflater) result;
                int tagIndex = MainFragment.TAG_INDEX;
                // Kind 15 inflates the main scene transition from resources.
                result = loader.inflateTransition(R.transition.scene_main);
                break;
            }
            case 16: {
                PlaybackStateCompat s = (PlaybackStateCompat) result;
                result = s.getExtras();
                break;
            }
            case 17: {
                MediaMetadataCompat metadata = (MediaMetadataCompat) result;
                int tagIndex = MainFragment.TAG_INDEX;
                // Kind 17 answers with a Boolean saying whether album art is present; the result
                // is never null, so the Optional stays non-empty.
                result = metadata.containsKey(MediaMetadataCompat.METADATA_KEY_ART);
                break;
            }
            case 18: {
                MediaControllerCompat m = (MediaControllerCompat) result;
                result = m.getExtras();
                break;
            }
            case 19: {
                MediaControllerCompat m = (MediaControllerCompat) result;
                result = m.getPlaybackState();
                break;
            }
            case 20: {
                String s = (String) result;
                int tagIndex = MainFragment.TAG_INDEX;
                // Kind 20 only casts, so it returns its input string unchanged and fails for a
                // non-String.
                break;
            }
            case 21: {
                MediaControllerCompat m = (MediaControllerCompat) result;
                result = m.getExtras();
                break;
            }
            case 22: {
                String[] presets = (String[]) result;
                int tagIndex = MainFragment.TAG_INDEX;
                // Kind 22 maps each preset string through ValueExtractorFunction(11) and collects
                // the results into a Set, so equal results collapse and no order is kept. For
                // example, three presets whose mapped values include two equal ones give a
                // two-element set.
                result = (Set) Arrays.stream(presets)
                        .map(new ValueExtractorFunction(11))
                        .collect(Collectors.toSet());
                break;
            }
            case 23: {
                MediaControllerCompat m = (MediaControllerCompat) result;
                result = m.getPlaybackState();
                break;
            }
            case 24: {
                Bundle extras = (Bundle) result;
                result = PlaybackUtils.getRatingType(extras);
                break;
            }
            case 25: {
                MediaControllerCompat m = (MediaControllerCompat) result;
                result = m.getPlaybackState();
                break;
            }
            case 26: {
                LayerDrawable layerDrawable = (LayerDrawable) result;
                int tagIndex = MainFragment.TAG_INDEX;
                // Kind 26 finds the shadow_body layer; a drawable without that layer id yields
                // null.
                result = layerDrawable.findDrawableByLayerId(R.id.shadow_body);
                break;
            }
            case 27: {
                ImageView t = (ImageView) result;
                // Kind 27 returns the image view's drawable, which is null when none is set.
                result = t.getDrawable();
                break;
            }
            case 28: {
                MediaControllerCompat m = (MediaControllerCompat) result;
                result = m.getExtras();
                break;
            }
            default: {
                // Any kind without its own case, such as 29, falls here and reads the controller
                // extras.
                MediaControllerCompat m = (MediaControllerCompat) result;
                result = m.getExtras();
                break;
            }
        }
        return result;
    }

    /**
     * Each case returns the interface default, so andThen composes the same way for every kind.
     */
    public java.util.function.Function andThen(java.util.function.Function after) {
        int kind = this.kind;
        switch (kind) {
            case 0:
                return java.util.function.Function.super.andThen(after);
            case 1:
                return java.util.function.Function.super.andThen(after);
            case 2:
                return java.util.function.Function.super.andThen(after);
            case 3:
                return java.util.function.Function.super.andThen(after);
            case 4:
                return java.util.function.Function.super.andThen(after);
            case 5:
                return java.util.function.Function.super.andThen(after);
            case 6:
                return java.util.function.Function.super.andThen(after);
            case 7:
                return java.util.function.Function.super.andThen(after);
            case 8:
                return java.util.function.Function.super.andThen(after);
            case 9:
                return java.util.function.Function.super.andThen(after);
            case 10:
                return java.util.function.Function.super.andThen(after);
            case 11:
                return java.util.function.Function.super.andThen(after);
            case 12:
                return java.util.function.Function.super.andThen(after);
            case 13:
                return java.util.function.Function.super.andThen(after);
            case 14:
                return java.util.function.Function.super.andThen(after);
            case 15:
                return java.util.function.Function.super.andThen(after);
            case 16:
                return java.util.function.Function.super.andThen(after);
            case 17:
                return java.util.function.Function.super.andThen(after);
            case 18:
                return java.util.function.Function.super.andThen(after);
            case 19:
                return java.util.function.Function.super.andThen(after);
            case 20:
                return java.util.function.Function.super.andThen(after);
            case 21:
                return java.util.function.Function.super.andThen(after);
            case 22:
                return java.util.function.Function.super.andThen(after);
            case 23:
                return java.util.function.Function.super.andThen(after);
            case 24:
                return java.util.function.Function.super.andThen(after);
            case 25:
                return java.util.function.Function.super.andThen(after);
            case 26:
                return java.util.function.Function.super.andThen(after);
            case 27:
                return java.util.function.Function.super.andThen(after);
            case 28:
                return java.util.function.Function.super.andThen(after);
            default:
                return java.util.function.Function.super.andThen(after);
        }
    }

    /**
     * compose also returns the interface default in every case; case 29 matches the default
     * branch.
     */
    public java.util.function.Function compose(java.util.function.Function before) {
        int kind = this.kind;
        switch (kind) {
            case 0:
                return java.util.function.Function.super.compose(before);
            case 1:
                return java.util.function.Function.super.compose(before);
            case 2:
                return java.util.function.Function.super.compose(before);
            case 3:
                return java.util.function.Function.super.compose(before);
            case 4:
                return java.util.function.Function.super.compose(before);
            case 5:
                return java.util.function.Function.super.compose(before);
            case 6:
                return java.util.function.Function.super.compose(before);
            case 7:
                return java.util.function.Function.super.compose(before);
            case 8:
                return java.util.function.Function.super.compose(before);
            case 9:
                return java.util.function.Function.super.compose(before);
            case 10:
                return java.util.function.Function.super.compose(before);
            case 11:
                return java.util.function.Function.super.compose(before);
            case 12:
                return java.util.function.Function.super.compose(before);
            case 13:
                return java.util.function.Function.super.compose(before);
            case 14:
                return java.util.function.Function.super.compose(before);
            case 15:
                return java.util.function.Function.super.compose(before);
            case 16:
                return java.util.function.Function.super.compose(before);
            case 17:
                return java.util.function.Function.super.compose(before);
            case 18:
                return java.util.function.Function.super.compose(before);
            case 19:
                return java.util.function.Function.super.compose(before);
            case 20:
                return java.util.function.Function.super.compose(before);
            case 21:
                return java.util.function.Function.super.compose(before);
            case 22:
                return java.util.function.Function.super.compose(before);
            case 23:
                return java.util.function.Function.super.compose(before);
            case 24:
                return java.util.function.Function.super.compose(before);
            case 25:
                return java.util.function.Function.super.compose(before);
            case 26:
                return java.util.function.Function.super.compose(before);
            case 27:
                return java.util.function.Function.super.compose(before);
            case 28:
                return java.util.function.Function.super.compose(before);
            case 29:
                return java.util.function.Function.super.compose(before);
            default:
                return java.util.function.Function.super.compose(before);
        }
    }
}
