/*
 * Gathers many single-argument checks into one Predicate class. The kind code given at
 * construction picks the check, and the switch in test dispatches on it. The checks cover null
 * tests, non-blank text, nonzero integers, closed file descriptors, the discovering flag of a
 * discovery listener, enabled audio effects, required HTTP headers and file deletion. The argument
 * must be of the type the chosen case casts to, or test throws ClassCastException.
 */
package metadata;

import android.media.audiofx.AudioEffect;
import android.os.ParcelFileDescriptor;
import android.util.Pair;

import com.dalrato.norviren.service.MediaTranscoder;
import com.dalrato.norviren.service.RaopMediaBrowserService;

import app.audio.effects.AudioEffectSession;

import java.util.Objects;
import java.util.stream.Stream;

import java.io.File;
import java.util.AbstractMap;
import java.util.Map;
import java.util.UUID;
import java.util.function.Predicate;

import text.StringChecker;

import org.jboss.netty.handler.codec.http.HttpHeaders;

import androidx.collection.ArraySet;

public final class FilterPredicate implements Predicate<Object> {
    /**
     * Picks the case in test; 0 to 28 have their own branches, and any other value takes the
     * default branch.
     */
    public final /* synthetic */ int kind;

    public FilterPredicate(final int kind) {
        this.kind = kind;
    }

    /**
     * Every branch, the default included, returns the interface's standard conjunction, so the
     * kind has no effect on how predicates combine.
     */
    @Override
    public final Predicate and(final Predicate o) {
        switch (this.kind) {
            default: {
                return Predicate.super.and(o);
            }
            case 0: {
                return Predicate.super.and(o);
            }
            case 1: {
                return Predicate.super.and(o);
            }
            case 2: {
                return Predicate.super.and(o);
            }
            case 3: {
                return Predicate.super.and(o);
            }
            case 4: {
                return Predicate.super.and(o);
            }
            case 5: {
                return Predicate.super.and(o);
            }
            case 6: {
                return Predicate.super.and(o);
            }
            case 7: {
                return Predicate.super.and(o);
            }
            case 8: {
                return Predicate.super.and(o);
            }
            case 9: {
                return Predicate.super.and(o);
            }
            case 10: {
                return Predicate.super.and(o);
            }
            case 11: {
                return Predicate.super.and(o);
            }
            case 12: {
                return Predicate.super.and(o);
            }
            case 13: {
                return Predicate.super.and(o);
            }
            case 14: {
                return Predicate.super.and(o);
            }
            case 15: {
                return Predicate.super.and(o);
            }
            case 16: {
                return Predicate.super.and(o);
            }
            case 17: {
                return Predicate.super.and(o);
            }
            case 18: {
                return Predicate.super.and(o);
            }
            case 19: {
                return Predicate.super.and(o);
            }
            case 20: {
                return Predicate.super.and(o);
            }
            case 21: {
                return Predicate.super.and(o);
            }
            case 22: {
                return Predicate.super.and(o);
            }
            case 23: {
                return Predicate.super.and(o);
            }
            case 24: {
                return Predicate.super.and(o);
            }
            case 25: {
                return Predicate.super.and(o);
            }
            case 26: {
                return Predicate.super.and(o);
            }
            case 27: {
                return Predicate.super.and(o);
            }
            case 28: {
                return Predicate.super.and(o);
            }
        }
    }

    /**
     * As with and, every kind gives the standard negation, which returns the opposite of test for
     * the same kind.
     */
    @Override
    public final Predicate negate() {
        switch (this.kind) {
            default: {
                return Predicate.super.negate();
            }
            case 0: {
                return Predicate.super.negate();
            }
            case 1: {
                return Predicate.super.negate();
            }
            case 2: {
                return Predicate.super.negate();
            }
            case 3: {
                return Predicate.super.negate();
            }
            case 4: {
                return Predicate.super.negate();
            }
            case 5: {
                return Predicate.super.negate();
            }
            case 6: {
                return Predicate.super.negate();
            }
            case 7: {
                return Predicate.super.negate();
            }
            case 8: {
                return Predicate.super.negate();
            }
            case 9: {
                return Predicate.super.negate();
            }
            case 10: {
                return Predicate.super.negate();
            }
            case 11: {
                return Predicate.super.negate();
            }
            case 12: {
                return Predicate.super.negate();
            }
            case 13: {
                return Predicate.super.negate();
            }
            case 14: {
                return Predicate.super.negate();
            }
            case 15: {
                return Predicate.super.negate();
            }
            case 16: {
                return Predicate.super.negate();
            }
            case 17: {
                return Predicate.super.negate();
            }
            case 18: {
                return Predicate.super.negate();
            }
            case 19: {
                return Predicate.super.negate();
            }
            case 20: {
                return Predicate.super.negate();
            }
            case 21: {
                return Predicate.super.negate();
            }
            case 22: {
                return Predicate.super.negate();
            }
            case 23: {
                return Predicate.super.negate();
            }
            case 24: {
                return Predicate.super.negate();
            }
            case 25: {
                return Predicate.super.negate();
            }
            case 26: {
                return Predicate.super.negate();
            }
            case 27: {
                return Predicate.super.negate();
            }
            case 28: {
                return Predicate.super.negate();
            }
        }
    }

    /**
     * Every kind gives the standard disjunction, which evaluates the other predicate only when
     * this one returns false.
     */
    @Override
    public final Predicate or(final Predicate o) {
        switch (this.kind) {
            default: {
                return Predicate.super.or(o);
            }
            case 0: {
                return Predicate.super.or(o);
            }
            case 1: {
                return Predicate.super.or(o);
            }
            case 2: {
                return Predicate.super.or(o);
            }
            case 3: {
                return Predicate.super.or(o);
            }
            case 4: {
                return Predicate.super.or(o);
            }
            case 5: {
                return Predicate.super.or(o);
            }
            case 6: {
                return Predicate.super.or(o);
            }
            case 7: {
                return Predicate.super.or(o);
            }
            case 8: {
                return Predicate.super.or(o);
            }
            case 9: {
                return Predicate.super.or(o);
            }
            case 10: {
                return Predicate.super.or(o);
            }
            case 11: {
                return Predicate.super.or(o);
            }
            case 12: {
                return Predicate.super.or(o);
            }
            case 13: {
                return Predicate.super.or(o);
            }
            case 14: {
                return Predicate.super.or(o);
            }
            case 15: {
                return Predicate.super.or(o);
            }
            case 16: {
                return Predicate.super.or(o);
            }
            case 17: {
                return Predicate.super.or(o);
            }
            case 18: {
                return Predicate.super.or(o);
            }
            case 19: {
                return Predicate.super.or(o);
            }
            case 20: {
                return Predicate.super.or(o);
            }
            case 21: {
                return Predicate.super.or(o);
            }
            case 22: {
                return Predicate.super.or(o);
            }
            case 23: {
                return Predicate.super.or(o);
            }
            case 24: {
                return Predicate.super.or(o);
            }
            case 25: {
                return Predicate.super.or(o);
            }
            case 26: {
                return Predicate.super.or(o);
            }
            case 27: {
                return Predicate.super.or(o);
            }
            case 28: {
                return Predicate.super.or(o);
            }
        }
    }

    @Override
    public final boolean test(final Object o) {
        // Both flags start false and are set only when their condition holds, so each branch that
        // uses one returns false by default.
        final int kind = this.kind;
        boolean b = false;
        boolean b3 = false;
        switch (kind) {
            // Deletes the file and returns true only when deletion fails. In a filter this keeps
            // the files that could not be removed. Testing has a side effect: a file that is
            // deleted is gone from disk, and the call returns false.
            default: {
                if (!((File)o).delete()) {
                    b3 = true;
                }
                return b3;
            }
            // A plain null check on any object, the same as kinds 9, 20, 21 and 22.
            case 0: {
                return Objects.nonNull(o);
            }
            // The Integer is unboxed before the comparison, so a null argument throws
            // NullPointerException. For example, 0 gives false, and both 5 and -1 give true.
            case 1: {
                if (((Integer)o) != 0) {
                    b = true;
                }
                return b;
            }
            // Only the first element of the Pair is checked, and it must be a String; the second
            // element is ignored.
            case 2: {
                return StringChecker.hasText((String)((Pair)o).first);
            }
            // Casting null succeeds, so a null argument returns false instead of throwing, while
            // an object that is not a String throws ClassCastException before the null check runs.
            case 3: {
                return Objects.nonNull((String)o);
            }
            case 4: {
                return Objects.nonNull((Integer)o);
            }
            // Kinds 5 to 8 are identical; each asks MediaTranscoder whether the descriptor is
            // closed.
            case 5: {
                return MediaTranscoder.isDescriptorClosed((ParcelFileDescriptor)o);
            }
            case 6: {
                return MediaTranscoder.isDescriptorClosed((ParcelFileDescriptor)o);
            }
            case 7: {
                return MediaTranscoder.isDescriptorClosed((ParcelFileDescriptor)o);
            }
            case 8: {
                return MediaTranscoder.isDescriptorClosed((ParcelFileDescriptor)o);
            }
            case 9: {
                return Objects.nonNull(o);
            }
            case 10: {
                return Objects.nonNull((String)o);
            }
            case 11: {
                // A check for text content rather than a null check, the same as kinds 19, 25 and
                // 27.
                return StringChecker.hasText((String)o);
            }
            case 12: {
                return Objects.nonNull((AbstractMap.SimpleImmutableEntry)o);
            }
            // Reads the listener's discovering field directly, so a null listener throws
            // NullPointerException; kind 17 is identical.
            case 13: {
                return ((com.dalrato.norviren.service.DacpClient.ServiceDiscoveryListener)o).discovering;
            }
            case 14: {
                final String notification_CHANNEL_ID = RaopMediaBrowserService.NOTIFICATION_CHANNEL_ID;
                // The argument is a map entry whose value must be an AudioEffect; the result is
                // that effect's enabled state.
                return ((AudioEffect)((Map.Entry)o).getValue()).getEnabled();
            }
            case 15: {
                final String notification_CHANNEL_ID2 = RaopMediaBrowserService.NOTIFICATION_CHANNEL_ID;
                // The value must be an AudioEffectSession; its settings are read under "ENABLED"
                // with false as the default, so a session with no such entry counts as disabled.
                return ((AudioEffectSession)((Map.Entry)o).getValue()).settings.getBoolean("ENABLED", false);
            }
            case 16: {
                return Objects.nonNull((AudioEffect)o);
            }
            case 17: {
                return ((com.dalrato.norviren.service.DacpClient.ServiceDiscoveryListener)o).discovering;
            }
            case 18: {
                final String notification_CHANNEL_ID3 = RaopMediaBrowserService.NOTIFICATION_CHANNEL_ID;
                // True only when both header names pass kind 6 of app.callbacks2.FilterPredicate
                // bound to these headers; allMatch stops at the first name that fails.
                return Stream.of(new String[] { "DACP-ID", "Active-Remote" }).allMatch(new app.callbacks2.FilterPredicate(6, (HttpHeaders)o));
            }
            case 19: {
                return StringChecker.hasText((String)o);
            }
            case 20: {
                return Objects.nonNull(o);
            }
            case 21: {
                return Objects.nonNull(o);
            }
            case 22: {
                return Objects.nonNull(o);
            }
            case 23: {
                // These typed null checks (UUID, AudioEffectSession, ArraySet) differ from kind 0
                // only in that an argument of another type throws ClassCastException.
                return Objects.nonNull((UUID)o);
            }
            case 24: {
                return Objects.nonNull((AudioEffectSession)o);
            }
            case 25: {
                return StringChecker.hasText((String)o);
            }
            case 26: {
                return Objects.nonNull((ArraySet)o);
            }
            case 27: {
                return StringChecker.hasText((String)o);
            }
            case 28: {
                // Behaves like the default branch: it returns true only when the file could not be
                // deleted, and it removes any file it can.
                if (!((File)o).delete()) {
                    b3 = true;
                }
                return b3;
            }
        }
    }
}
