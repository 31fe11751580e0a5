/*
 * A string predicate that holds when the string has at least twelve characters, with the
 * combinators left to the Predicate defaults. test casts its argument to String, so a non-string
 * throws ClassCastException and null throws NullPointerException. Kind 0 and every other kind take
 * the same path through each method.
 */
package app.media;

import com.dalrato.norviren.service.RaopMediaBrowserService;

import java.util.function.Predicate;

public final class IdFilters implements Predicate {
    public final int kind;
    /**
     * Threshold used by test: a string of length 12 passes and one of length 11 fails.
     */
    public final int minLength = 12;

    public IdFilters(int kind) {
        this.kind = kind;
    }

    /**
     * Both arms return the interface default, so the combined predicate short-circuits and
     * evaluates the argument predicate only when this one is true.
     */
    @Override // java.util.function.Predicate
    public final Predicate and(Predicate predicate) {
        switch (this.kind) {
            case 0:
                return Predicate.super.and(predicate);
            default:
                return Predicate.super.and(predicate);
        }
    }

    @Override // java.util.function.Predicate
    public final Predicate negate() {
        switch (this.kind) {
            case 0:
                return Predicate.super.negate();
            default:
                return Predicate.super.negate();
        }
    }

    @Override // java.util.function.Predicate
    public final Predicate or(Predicate predicate) {
        switch (this.kind) {
            case 0:
                return Predicate.super.or(predicate);
            default:
                return Predicate.super.or(predicate);
        }
    }

    /**
     * Kind only selects a switch arm; both arms compute str.length() >= minLength, so the result
     * does not depend on kind.
     */
    @Override // java.util.function.Predicate
    public final boolean test(Object obj) {
        int kind = this.kind;
        int minLength = this.minLength;
        switch (kind) {
            case 0: {
                String str = (String) obj;
                String channelId = RaopMediaBrowserService.NOTIFICATION_CHANNEL_ID;
                return str.length() >= minLength;
            }
            default: {
                String str = (String) obj;
                String channelId = RaopMediaBrowserService.NOTIFICATION_CHANNEL_ID;
                return str.length() >= minLength;
            }
        }
    }
}
