/*
 * A predicate on long values with default combinators. and and or reject a null argument and build
 * an i_2 from this, the other predicate and a flag (1 for and, 0 for or); negate wraps this in
 * e_2.
 */
package java.util.function;

import j$.util.Objects;
import j$.util.function.e_2;
import j$.util.function.i_2;

public interface LongPredicate {
    default LongPredicate and(LongPredicate longPredicate) {
        Objects.requireNonNull(longPredicate);
        return new i_2(this, longPredicate, 1);
    }

    default LongPredicate negate() {
        return new e_2(this);
    }

    default LongPredicate or(LongPredicate longPredicate) {
        Objects.requireNonNull(longPredicate);
        return new i_2(this, longPredicate, 0);
    }

    boolean test(long value);
}
