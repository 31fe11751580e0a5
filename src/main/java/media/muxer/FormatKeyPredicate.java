/*
 * Tests whether a MediaFormat holds a given key. The mode is stored but gives the same result for
 * every value: and, negate and or use the default Predicate behavior in both branches, and test
 * has only a default branch.
 */
package media.muxer;

import android.media.MediaFormat;

import java.util.function.Predicate;

public final class FormatKeyPredicate implements Predicate {
    public final int mode;
    public final MediaFormat format;

    public FormatKeyPredicate(int mode, MediaFormat format) {
        this.mode = mode;
        this.format = format;
    }

    @Override
    public final Predicate and(Predicate predicate) {
        switch (mode) {
            default:
                return Predicate.super.and(predicate);
            case 0:
                return Predicate.super.and(predicate);
        }
    }

    @Override
    public final Predicate negate() {
        switch (mode) {
            default:
                return Predicate.super.negate();
            case 0:
                return Predicate.super.negate();
        }
    }

    @Override
    public final Predicate or(Predicate predicate) {
        switch (mode) {
            default:
                return Predicate.super.or(predicate);
            case 0:
                return Predicate.super.or(predicate);
        }
    }

    @Override
    public final boolean test(Object object) {
        int mode = this.mode;

        MediaFormat format = this.format;

        switch (mode) {
            default:
                // The object must be a String key; any other type throws ClassCastException.
                return format.containsKey((String) object);
        }
    }
}
