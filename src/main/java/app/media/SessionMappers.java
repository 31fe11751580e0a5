/*
 * Holds twenty-nine numbered stateless extractors and predicates plus a default, picked by the
 * kind given to the constructor, for use in Optional and stream chains. They read fields or flags
 * from servers, controllers, sessions, bundles, entitlements and effects, test status codes, and
 * parse, trim or pad strings. Each apply call casts its argument to the type its kind expects, so
 * a wrong type throws ClassCastException. andThen and compose keep the interface defaults for
 * every kind.
 */
package app.media;

import android.app.Notification;
import android.graphics.Bitmap;
import android.media.audiofx.AudioEffect;
import android.net.Uri;
import android.os.BaseBundle;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.support.v4.media.MediaDescriptionCompat;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.text.TextUtils;
import android.util.Pair;

import com.dalrato.norviren.service.ArtworkDecodeTask;
import com.dalrato.norviren.service.CommandSendTask;
import com.dalrato.norviren.service.MediaTranscoder;
import com.dalrato.norviren.service.RaopServer;
import com.revenuecat.purchases.EntitlementInfo;

import java.util.Objects;
import java.util.Optional;
import java.util.stream.Stream;

import java.util.Map;
import java.util.UUID;
import java.util.function.Function;

import app.callbacks2.ArrayFactory;

/** Stateless mapping functions, selected by kind. */
public final class SessionMappers implements Function<Object, Object> {
    /**
     * Fixed at construction; 0 to 28 pick a numbered case in apply, and any other value reads a
     * Uri from a bundle.
     */
    public final int kind;

    public SessionMappers(int i) {
        this.kind = i;
    }

    @Override // java.util.function.Function
    public final Function andThen(Function function) {
        // Every kind returns the interface default, so composition works the same whichever kind
        // is set.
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
        // Shared by the boolean cases; it starts false and is set only when a test passes.
        boolean result = false;
        switch (this.kind) {
            case 0:
                RaopServer raopServer = (RaopServer) obj;
                // status is read under the server's lock so it agrees with writes made by other
                // synchronized code; any non-zero status counts as true.
                synchronized (raopServer) {
                    result = raopServer.status != 0;
                }
                return Boolean.valueOf(result);
            case 1:
                // Cases 1 and 2 both return the entry key; the cast throws ClassCastException if
                // the key is not a UUID.
                return (UUID) ((Map.Entry) obj).getKey();
            case 2:
                return (UUID) ((Map.Entry) obj).getKey();
            case 3:
                return Boolean.valueOf(((EntitlementInfo) obj).isActive());
            case 4:
                AudioEffect audioEffect = (AudioEffect) obj;
                // Returns the descriptor's effect type UUID, not the UUID of this implementation.
                return audioEffect.getDescriptor().type;
            case 5:
                Integer statusCode = (Integer) obj;
                // Accepts the 2xx range: 200 and 299 give true, while 199 and 300 give false. Case
                // 10 applies the same test.
                if (statusCode.intValue() >= 200 && statusCode.intValue() < 300) {
                    result = true;
                }
                return Boolean.valueOf(result);
            case 6:
                return Boolean.valueOf(((CancellationSignal) obj).isCanceled());
            case 7:
                ArtworkDecodeTask.DecodedArtwork decodedArtwork = (ArtworkDecodeTask.DecodedArtwork) obj;
                return decodedArtwork.signal;
            case 8:
                Pair pair = (Pair) obj;
                // Only the first element is kept, and the cast requires it to be a
                // MediaTranscoder.
                return (MediaTranscoder) pair.first;
            case 9:
                return ((MediaControllerCompat) obj).getTransportControls();
            case 10:
                Integer responseCode = (Integer) obj;
                if (responseCode.intValue() >= 200 && responseCode.intValue() < 300) {
                    result = true;
                }
                return Boolean.valueOf(result);
            case 11:
                // Narrows any Number as intValue does: 3.9 gives 3, and a long beyond the int
                // range keeps only its low 32 bits.
                return Integer.valueOf(((Number) obj).intValue());
            case 12:
                return ((MediaControllerCompat) obj).getMetadata();
            case 13:
                // True from ordinal 4 onward, the same threshold ServiceFunctions uses.
                return Boolean.valueOf(((RaopServer.ConnectionState) obj).ordinal() >= 4);
            case 14:
                return ((MediaSessionCompat) obj).getController();
            case 15:
                return ((String) obj).trim();
            case 16:
                Notification.Action[] actions = (Notification.Action[]) obj;
                // An empty array gives true. A null array would throw, so callers wrap it in
                // Optional first, as ServiceActions does.
                return Boolean.valueOf(actions.length == 0);
            case 17:
                Bundle bundle = (Bundle) obj;
                // Null when the key is absent or holds a non-string value.
                return bundle.getString(Keys.EXTRA_SERVER_NAME_KEY);
            case 18:
                // Returns only a bitmap set directly on the description; nothing is loaded from
                // the icon Uri.
                return ((MediaDescriptionCompat) obj).getIconBitmap();
            case 19:
                MediaMetadataCompat mediaMetadataCompat = (MediaMetadataCompat) obj;
                // Build the description from the metadata once and cache it
                // When a display title exists, the display subtitle and description fill the
                // other two slots even if they are empty.
                // Otherwise the first three non-empty texts, taken in key order, fill the
                // slots; any slot stays null if fewer are found.
                // Takes the first non-null bitmap in key order; it stays null if none is set.
                // Only the first non-empty URI string is parsed.
                // Only folder type and download status are carried over, and they are renamed
                // from metadata keys to extra keys.
                // Empty extras are passed as null rather than as an empty bundle.
                MediaDescriptionCompat mediaDescriptionCompat = mediaMetadataCompat.getDescription();
                return mediaDescriptionCompat;
            case 20:
                return ((MediaControllerCompat) obj).getExtras();
            case 21:
                String value = (String) obj;
                // Left-pads with zeros to at least 16 characters: "1a2b" becomes
                // "0000000000001a2b", and a string of 16 characters or more comes back unchanged.
                while (value.length() < 16) {
                    value = "0".concat(value);
                }
                return value;
            case 22:
                // True for any non-null task.
                return Boolean.valueOf(Objects.nonNull((CommandSendTask) obj));
            case 23:
                Bundle latencyBundle = (Bundle) obj;
                String key = Keys.EXTRA_USER_LATENCY_SECONDS_KEY;
                // containsKey is checked first because getDouble returns 0.0 for a missing key; an
                // absent latency therefore gives an empty Optional rather than Optional of 0.0.
                return latencyBundle.containsKey(key) ? Optional.of(Double.valueOf(latencyBundle.getDouble(key))) : Optional.empty();
            case 24:
                return ((Bundle) obj).getString(Keys.EXTRA_TRANSCODER_PRESET_KEY);
            case 25:
                return Boolean.valueOf(((RaopServer) obj).isMuted());
            case 26:
                // Null if the key is missing.
                return ((Bundle) obj).getStringArray(Keys.EXTRA_AUDIO_EFFECT_TYPES_AVAILABLE_KEY);
            case 27:
                String uuidString = (String) obj;
                try {
                    // Malformed text yields null instead of an exception; a null string is not
                    // caught and throws NullPointerException.
                    return UUID.fromString(uuidString);
                } catch (IllegalArgumentException unused) {
                    return null;
                }
            case 28:
                // Collects the stream into an array made by ArrayFactory kind 14; the cast
                // requires that array to be a String array.
                return (String[]) ((Stream) obj).toArray(new ArrayFactory(14));
            default:
                // Any kind outside 0 to 28 lands here and returns the Parcelable stored under
                // EXTRA_URI_KEY, or null if there is none.
                return ((Bundle) obj).getParcelable(Keys.EXTRA_URI_KEY);
        }
    }

    @Override // java.util.function.Function
    public final Function compose(Function function) {
        // As with andThen, every kind uses the default compose.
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
