/*
 * Maps one value to another for the kind chosen at construction. The cases read state from
 * RaopServer, MediaControllerCompat, MediaSessionCompat, PowerManager and audio outputs, pull
 * typed values from bundles under BundleKeys, parse strings into UUIDs or ints, and build a
 * transcoder progress bundle. The UUID and int parsing cases return null on malformed text instead
 * of throwing, and case 20 wraps its result in an Optional for flatMap. Only case 15 changes
 * state, recording a transcoder's tracking start on first use. andThen and compose keep the
 * interface defaults for every kind.
 */
package app.media;

import java.util.Optional;
import android.app.Notification;
import android.net.Uri;
import android.os.Bundle;
import android.os.PowerManager;
import android.os.SystemClock;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.util.Pair;

import app.norviren.stream.AudioOutput;
import app.audio.AudioTrackSink;
import app.audio.effects.AudioEffectSession;
import app.audio.effects.SettingsStore;
import bundles.BundleUtils;

import com.dalrato.norviren.service.MediaTranscoder;
import com.dalrato.norviren.service.RaopMediaBrowserService;
import com.dalrato.norviren.service.RaopServer;

import raop.RaopAudioHandler;

import java.util.Arrays;
import java.util.Objects;

import java.util.Map;
import java.util.UUID;
import java.util.function.Function;

public final class ValueMappers implements Function {
    /**
     * 0 to 28 choose a numbered case in apply; any other value returns a handler's output as an
     * AudioOutput.
     */
    public final int kind;

    public ValueMappers(int kind) {
        this.kind = kind;
    }

    @Override // java.util.function.Function
    public final Function andThen(Function function) {
        // Every branch uses the interface default.
        switch (this.kind) {
            case 0:
                return Function.super.andThen(function);
            case 1:
                return Function.super.andThen(function);
            case 2:
                return Function.super.andThen(function);
            case 3:
                return Function.super.andThen(function);
            case 4:
                return Function.super.andThen(function);
            case 5:
                return Function.super.andThen(function);
            case 6:
                return Function.super.andThen(function);
            case 7:
                return Function.super.andThen(function);
            case 8:
                return Function.super.andThen(function);
            case 9:
                return Function.super.andThen(function);
            case 10:
                return Function.super.andThen(function);
            case 11:
                return Function.super.andThen(function);
            case 12:
                return Function.super.andThen(function);
            case 13:
                return Function.super.andThen(function);
            case 14:
                return Function.super.andThen(function);
            case 15:
                return Function.super.andThen(function);
            case 16:
                return Function.super.andThen(function);
            case 17:
                return Function.super.andThen(function);
            case 18:
                return Function.super.andThen(function);
            case 19:
                return Function.super.andThen(function);
            case 20:
                return Function.super.andThen(function);
            case 21:
                return Function.super.andThen(function);
            case 22:
                return Function.super.andThen(function);
            case 23:
                return Function.super.andThen(function);
            case 24:
                return Function.super.andThen(function);
            case 25:
                return Function.super.andThen(function);
            case 26:
                return Function.super.andThen(function);
            case 27:
                return Function.super.andThen(function);
            case 28:
                return Function.super.andThen(function);
            default:
                return Function.super.andThen(function);
        }
    }

    @Override // java.util.function.Function
    public final Object apply(Object obj) {
        switch (this.kind) {
            case 0:
                // Returns the state object itself, not its ordinal.
                return ((RaopServer) obj).connectionState;
            case 1: {
                String channelId = RaopMediaBrowserService.NOTIFICATION_CHANNEL_ID;
                // Returns the number of actions; a null array throws NullPointerException.
                return Integer.valueOf(((Notification.Action[]) obj).length);
            }
            case 2:
                // Cases 2 and 7 give the same answer.
                return Boolean.valueOf(((RaopServer) obj).isSilenceDetecting());
            case 3:
                return ((MediaControllerCompat) obj).getTransportControls();
            case 4:
                return ((CharSequence) obj).toString();
            case 5:
                return ((MediaSessionCompat) obj).getController();
            case 6: {
                String channelId = RaopMediaBrowserService.NOTIFICATION_CHANNEL_ID;
                // Null if the key is absent.
                return ((Bundle) obj).getString(BundleKeys.KEY_STRING_EXTRA);
            }
            case 7:
                return Boolean.valueOf(((RaopServer) obj).isSilenceDetecting());
            case 8:
                return ((MediaControllerCompat) obj).getMetadata();
            case 9:
                return ((MediaControllerCompat) obj).getPlaybackState();
            case 10: {
                String channelId = RaopMediaBrowserService.NOTIFICATION_CHANNEL_ID;
                // getLong returns 0 for a missing key, so a stored 0 cannot be told apart from an
                // absent value; the result is boxed to Long.
                return ((Bundle) obj).getLong(BundleKeys.KEY_LONG_EXTRA);
            }
            case 11:
                return Boolean.valueOf(((PowerManager) obj).isInteractive());
            case 12:
                // Tests presence only; the stored value is not read, so even false or null counts
                // as present.
                return Boolean.valueOf(((Bundle) obj).containsKey(BundleKeys.KEY_FLAG_PRESENT));
            case 13:
                return ((Bundle) obj).getString(BundleKeys.KEY_STRINGS);
            case 14:
                return ((RaopServer) obj).getTranscodeSession();
            case 15: {
                Pair pair = (Pair) obj;
                MediaTranscoder transcoder = (MediaTranscoder) pair.first;
                Uri uri = (Uri) pair.second;
                // A null Uri throws here, before any bundle is built.
                Objects.requireNonNull(uri);
                // Capacity 6 matches the six entries written below.
                Bundle bundle = new Bundle(6);
                bundle.putParcelable(BundleKeys.KEY_URI, uri);
                bundle.putLong(BundleKeys.KEY_WRITTEN_BYTES, transcoder.getWrittenBytes());
                long trackingStart;
                // first query records the tracking start time
                synchronized (transcoder) {
                    // The null check and the assignment share the transcoder's lock, so two first
                    // queries at once still agree on one start time; later queries reuse it.
                    if (transcoder.trackingStartRealtime == null) {
                        // elapsedRealtime counts milliseconds since boot, including deep sleep, so
                        // wall-clock changes do not affect it.
                        transcoder.trackingStartRealtime = SystemClock.elapsedRealtime();
                    }
                    trackingStart = transcoder.trackingStartRealtime;
                }
                bundle.putLong(BundleKeys.KEY_TRACKED_SINCE, trackingStart);
                bundle.putLong(BundleKeys.KEY_TIME_US, transcoder.getTimeUs());
                bundle.putLong(BundleKeys.KEY_START_TIME_MS, transcoder.getStartTimeMs());
                bundle.putInt(BundleKeys.KEY_MUXER_FORMAT, transcoder.getMuxerFormat());
                return bundle;
            }
            case 16:
                try {
                    // Malformed text gives null; a null argument throws NullPointerException,
                    // which is not caught.
                    return UUID.fromString((String) obj);
                } catch (IllegalArgumentException e) {
                    return null;
                }
            case 17:
                // requireNonNull makes a null session fail at once with NullPointerException.
                return ((AudioEffectSession) Objects.requireNonNull((AudioEffectSession) obj)).id;
            case 18:
                return ((Bundle) obj).getBundle(BundleKeys.KEY_BUNDLE_EXTRA);
            case 19:
                // A missing key reads as false.
                return Boolean.valueOf(((Bundle) obj).getBoolean(BundleKeys.KEY_BOOLEAN_EXTRA));
            case 20:
                // Called through Optional.flatMap, so the value comes wrapped.
                return Optional.ofNullable(BundleUtils.readValue((Bundle) obj, BundleKeys.KEY_VALUE));
            case 21:
                // Keys come out in natural string order, so "b", "a10", "a2" stream as "a10",
                // "a2", "b"; the stream is lazy, so sorting happens only when it is consumed.
                return ((SettingsStore) obj).prefs.getAll().keySet().stream().sorted();
            case 22:
                return ((Bundle) obj).getString(BundleKeys.KEY_TEXT);
            case 23:
                return ((Bundle) obj).getStringArray(BundleKeys.KEY_STRINGS);
            case 24: {
                Map entries = ArtClearDebouncer.ENTRIES;
                // Null when no bundle is stored under that key.
                return ((Bundle) obj).getBundle("mlit");
            }
            case 25: {
                Map properties = RaopServer.PROPERTIES;
                // Splits at the first '@' only and drops the part before it: "name@host@x" gives
                // Optional of "host@x", "name@" gives Optional of an empty string, and text
                // without '@' gives an empty Optional.
                return Arrays.stream(((String) obj).split("@", 2)).skip(1L).findFirst();
            }
            case 26:
                return ((RaopAudioHandler) obj).getOutput();
            case 27: {
                // The sink is read once into a local, so the null test and the volume call see the
                // same object.
                AudioTrackSink audioTrackSink = ((AudioOutput) obj).sink;
                if (audioTrackSink != null) {
                    return Float.valueOf(audioTrackSink.getVolume());
                }
                // With no sink there is no volume, and null is returned rather than a default.
                return null;
            }
            case 28: {
                Map properties = RaopServer.PROPERTIES;
                try {
                    // Strict decimal parse: "42" gives 42 and "-7" gives -7, while " 42", "4.2",
                    // an out-of-range number and null all give null.
                    return Integer.valueOf(Integer.parseInt((String) obj));
                } catch (NumberFormatException e) {
                    return null;
                }
            }
            default: {
                Map properties = RaopServer.PROPERTIES;
                // Same as case 26, except the cast demands an AudioOutput, so any other output
                // type throws ClassCastException.
                return (AudioOutput) ((RaopAudioHandler) obj).getOutput();
            }
        }
    }

    @Override // java.util.function.Function
    public final Function compose(Function function) {
        // Every kind uses the default compose.
        switch (this.kind) {
            case 0:
                return Function.super.compose(function);
            case 1:
                return Function.super.compose(function);
            case 2:
                return Function.super.compose(function);
            case 3:
                return Function.super.compose(function);
            case 4:
                return Function.super.compose(function);
            case 5:
                return Function.super.compose(function);
            case 6:
                return Function.super.compose(function);
            case 7:
                return Function.super.compose(function);
            case 8:
                return Function.super.compose(function);
            case 9:
                return Function.super.compose(function);
            case 10:
                return Function.super.compose(function);
            case 11:
                return Function.super.compose(function);
            case 12:
                return Function.super.compose(function);
            case 13:
                return Function.super.compose(function);
            case 14:
                return Function.super.compose(function);
            case 15:
                return Function.super.compose(function);
            case 16:
                return Function.super.compose(function);
            case 17:
                return Function.super.compose(function);
            case 18:
                return Function.super.compose(function);
            case 19:
                return Function.super.compose(function);
            case 20:
                return Function.super.compose(function);
            case 21:
                return Function.super.compose(function);
            case 22:
                return Function.super.compose(function);
            case 23:
                return Function.super.compose(function);
            case 24:
                return Function.super.compose(function);
            case 25:
                return Function.super.compose(function);
            case 26:
                return Function.super.compose(function);
            case 27:
                return Function.super.compose(function);
            case 28:
                return Function.super.compose(function);
            default:
                return Function.super.compose(function);
        }
    }
}
