/*
 * Gathers many one-step conversions behind a single raw java.util.function.Function, usable
 * wherever a Function is accepted. The kind passed to the constructor picks the branch of apply:
 * kinds 0 to 28 each cast the input and read one value from it, parse a string, or wrap a value,
 * and any other kind turns a Number into a long. andThen and compose use the interface defaults
 * whatever the kind. Because the type is raw, results come back as Object and callers must cast
 * them.
 */
package app.audioeffects;

import android.content.Context;
import android.content.res.ColorStateList;
import android.media.audiofx.AudioEffect;
import android.os.CancellationSignal;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.RatingCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.text.Editable;
import android.util.Pair;

import com.google.android.material.color.MaterialColors;
import com.dalrato.norviren.R;
import com.dalrato.norviren.service.ArtworkDecodeTask;
import com.dalrato.norviren.service.MediaTranscoder;
import com.dalrato.norviren.service.RaopServer;
import com.revenuecat.purchases.EntitlementInfos;
import app.audio.effects.AudioEffectSession;
import app.media.Keys;
import com.google.android.material.color.utilities.Scheme;

import java.util.Collections;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.Function;

// Small value conversions, the one applied is picked by kind.
public final class ValueMapper implements java.util.function.Function {
    /**
     * Fixed at construction; values outside 0 to 28, negatives included, reach the default branch
     * of apply.
     */
    public final int kind;

    public ValueMapper(int i) { kind = i; }

    /**
     * Every branch returns the interface default, so the result applies this mapper first and then
     * after.
     */
    @Override
    public Function andThen(Function after) {
        switch (kind) {
            case 0: return Function.super.andThen(after);
            case 1: return Function.super.andThen(after);
            case 2: return Function.super.andThen(after);
            case 3: return Function.super.andThen(after);
            case 4: return Function.super.andThen(after);
            case 5: return Function.super.andThen(after);
            case 6: return Function.super.andThen(after);
            case 7: return Function.super.andThen(after);
            case 8: return Function.super.andThen(after);
            case 9: return Function.super.andThen(after);
            case 10: return Function.super.andThen(after);
            case 11: return Function.super.andThen(after);
            case 12: return Function.super.andThen(after);
            case 13: return Function.super.andThen(after);
            case 14: return Function.super.andThen(after);
            case 15: return Function.super.andThen(after);
            case 16: return Function.super.andThen(after);
            case 17: return Function.super.andThen(after);
            case 18: return Function.super.andThen(after);
            case 19: return Function.super.andThen(after);
            case 20: return Function.super.andThen(after);
            case 21: return Function.super.andThen(after);
            case 22: return Function.super.andThen(after);
            case 23: return Function.super.andThen(after);
            case 24: return Function.super.andThen(after);
            case 25: return Function.super.andThen(after);
            case 26: return Function.super.andThen(after);
            case 27: return Function.super.andThen(after);
            case 28: return Function.super.andThen(after);
            default: return Function.super.andThen(after);
        }
    }

    /**
     * Each branch casts arg to the type it needs, so a wrong type throws ClassCastException and a
     * null arg throws NullPointerException, except kinds 15 and 18, which return null.
     */
    @Override
    public Object apply(Object arg) {
        switch (kind) {
            case 0: return ((Editable) arg).toString();
            case 1: return Collections.unmodifiableSet((Set) arg);
            // Unboxes an Integer color into a single-color ColorStateList.
            case 2: return ColorStateList.valueOf((Integer) arg);
            case 3: return ((Scheme) arg).getSurface();
            case 4: return ((Scheme) arg).getPrimary();
            case 5: return ((Scheme) arg).getOnSurface();
            case 6: return ((RatingCompat) arg).getRatingStyle();
            // Resolves colorOnSurface from the theme of the given Context.
            case 7: return MaterialColors.getColorStateListOrNull((Context) arg, R.attr.colorOnSurface);
            case 8: return ((MediaMetadataCompat) arg).getString(Keys.METADATA_ART_CONTENT_TYPE_KEY);
            case 9: {
                // "uuid:rest" -> Pair(uuid, rest), null when the uuid does not parse
                final String[] parts = ((String) arg).split(":", 2);
                if (parts.length < 1) {
                    return null;
                }
                final UUID uuid;
                try {
                    // Malformed text makes fromString throw IllegalArgumentException, turned into
                    // a null result.
                    uuid = UUID.fromString(parts[0]);
                } catch (IllegalArgumentException e) {
                    return null;
                }
                return Pair.create(uuid, parts.length >= 2 ? parts[1] : null);
            }
            // Kinds 10 and 11 read the halves of a Pair such as those built by kinds 9 and 12.
            case 10: return ((Pair) arg).first;
            case 11: return ((Pair) arg).second;
            // Splits at the first "=" only: "gain=3" gives Pair("gain", "3"), "a=b=c" gives
            // Pair("a", "b=c"), "mute" gives Pair("mute", null), while "=3" and "" give null
            // because the key is empty.
            case 12: {
                final String[] parts;
                return (parts = ((String) arg).split("=", 2)).length != 0 &&
                        !parts[0].isEmpty() ? Pair.create(parts[0], parts.length == 2 ? parts[1] : null) : null;
            }
            // Throws NumberFormatException for text that is not a whole number in -32768 to 32767,
            // so "40000" and untrimmed " 5" both fail.
            case 13: return Short.parseShort((String) arg);
            case 14: return ((String) arg).trim();
            // Kinds 15 and 18 only narrow the declared type; the object itself is returned
            // unchanged.
            case 15: return (AudioEffectSession) arg;
            case 16: return ((UUID) arg).toString();
            // Looks up the entitlement stored under the "premium" identifier.
            case 17: return ((EntitlementInfos) arg).get("premium");
            case 18: return (AudioEffect) arg;
            case 19: return ((ArtworkDecodeTask.DecodedArtwork) arg).bitmap;
            // The boolean is autoboxed, as are the primitive results of kinds 21, 22, 24, 25 and
            // 27.
            case 20: return ((CancellationSignal) arg).isCanceled();
            // Entry count of the map as a boxed Integer.
            case 21: return ((Map) arg).size();
            case 22: return ((MediaTranscoder) arg).getWrittenBytes();
            case 23: return ((Map) arg).get(Keys.ACTION_CLOSE_SERVER);
            case 24: return ((RaopServer) arg).getClientCount();
            case 25: return ((RaopServer) arg).isMuted();
            // Same trim as kind 14.
            case 26: return ((String) arg).trim();
            case 27: return ((RaopServer) arg).isSilenceDetecting();
            case 28: return ((MediaSessionCompat) arg).getController();
            // Any Number becomes a long with the fraction dropped: Integer 7 gives 7L, Double 2.9
            // gives 2L.
            default: return ((Number) arg).longValue();
        }
    }

    /**
     * As with andThen, every kind uses the default compose, so before runs first and its result is
     * passed to apply.
     */
    @Override
    public Function compose(java.util.function.Function before) {
        switch (kind) {
            case 0: return Function.super.compose(before);
            case 1: return Function.super.compose(before);
            case 2: return Function.super.compose(before);
            case 3: return Function.super.compose(before);
            case 4: return Function.super.compose(before);
            case 5: return Function.super.compose(before);
            case 6: return Function.super.compose(before);
            case 7: return Function.super.compose(before);
            case 8: return Function.super.compose(before);
            case 9: return Function.super.compose(before);
            case 10: return Function.super.compose(before);
            case 11: return Function.super.compose(before);
            case 12: return Function.super.compose(before);
            case 13: return Function.super.compose(before);
            case 14: return Function.super.compose(before);
            case 15: return Function.super.compose(before);
            case 16: return Function.super.compose(before);
            case 17: return Function.super.compose(before);
            case 18: return Function.super.compose(before);
            case 19: return Function.super.compose(before);
            case 20: return Function.super.compose(before);
            case 21: return Function.super.compose(before);
            case 22: return Function.super.compose(before);
            case 23: return Function.super.compose(before);
            case 24: return Function.super.compose(before);
            case 25: return Function.super.compose(before);
            case 26: return Function.super.compose(before);
            case 27: return Function.super.compose(before);
            case 28: return Function.super.compose(before);
            default: return Function.super.compose(before);
        }
    }
}
