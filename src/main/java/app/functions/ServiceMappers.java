/*
 * Maps one value at a time by kind: it parses stored preset entries into UUID–settings pairs and
 * reads single fields from pairs, maps, entitlement infos, decoded artwork, cancellation signals,
 * transcoders, RAOP servers and bundles. Kinds 15 and 18 return their input unchanged. An unlisted
 * kind throws IllegalStateException when applied.
 */
package app.functions;

import android.media.audiofx.AudioEffect;
import android.os.CancellationSignal;
import android.util.Pair;

import com.dalrato.norviren.service.ArtworkDecodeTask;
import com.dalrato.norviren.service.MediaTranscoder;
import com.dalrato.norviren.service.RaopServer;
import com.revenuecat.purchases.EntitlementInfos;

import java.util.Map;
import java.util.UUID;
import java.util.function.Function;

import app.media.Keys;

/**
 * The service's value mappers; kind picks the input type and what is read from it.
 */
public final class ServiceMappers implements Function<Object, Object> {
    /** The entitlement that unlocks the app. */
    public static final String ENTITLEMENT_ID = "premium";

    public final int kind;

    public ServiceMappers(int kind) {
        this.kind = kind;
    }

    @Override
    public final Object apply(Object obj) {
        switch (kind) {
            case 9: {
                // A stored preset entry reads "<effect type UUID>:<settings>"; anything else maps
                // to null and is filtered out.
                String entry = (String) obj;
                // The entry splits at its first colon, so the settings may hold colons: "uuid:a:b"
                // keeps "a:b" as the settings.
                int index = entry.indexOf(':');
                if (index < 0) {
                    return null;
                }
                // UUID.fromString throws IllegalArgumentException for a malformed type part, and
                // that case maps to null as well.
                try {
                    return Pair.create(UUID.fromString(entry.substring(0, index)), entry.substring(index + 1));
                } catch (IllegalArgumentException e) {
                    return null;
                }
            }
            case 10:
                return ((Pair) obj).first;
            case 15:
            case 18:
                return obj;
            case 16:
                // Gives the same canonical string form as KeyFunctions kind 29.
                return ((UUID) obj).toString();
            case 17:
                return ((EntitlementInfos) obj).get(ENTITLEMENT_ID);
            case 19:
                return ((ArtworkDecodeTask.DecodedArtwork) obj).bitmap;
            case 20:
                // Booleans and sizes come back boxed, so callers cast the result to Boolean or
                // Integer before unboxing.
                return ((CancellationSignal) obj).isCanceled();
            case 21:
                return ((Map) obj).size();
            case 22:
                return ((MediaTranscoder) obj).getWrittenBytes();
            case 23:
                // Yields null when the map holds no entry for the close-server action key.
                return ((Map) obj).get(Keys.CUSTOM_ACTION_CLOSE_SERVER);
            case 24:
                return ((RaopServer) obj).getClientCount();
            case 26:
                return ((String) obj).trim();
            case 27:
                return ((RaopServer) obj).isSilenceDetecting();
            case 28: {
                // The enabled flag of a set-user-latency-enabled command; absent gives null.
                android.os.Bundle bundle = (android.os.Bundle) obj;
                return bundle.containsKey(Keys.EXTRA_USER_LATENCY_ENABLED_KEY)
                        ? Boolean.valueOf(bundle.getBoolean(Keys.EXTRA_USER_LATENCY_ENABLED_KEY)) : null;
            }
            default:
                // Kinds not listed here, such as 11 or 25, reach this branch and throw.
                throw new IllegalStateException();
        }
    }
}
