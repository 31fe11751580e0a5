/*
 * A generic predicate with default combinators. and and or reject a null argument and build a j_2
 * from this, the other predicate and a flag (0 for and, 1 for or); negate wraps this in e_2.
 */
package java.util.function;

import j$.util.Objects;
import j$.util.function.e_2;
import j$.util.function.j_2;

public interface Predicate<T> {
    default Predicate<T> and(Predicate<? super T> predicate) {
        Objects.requireNonNull(predicate);
        return new j_2(this, predicate, 0);
    }

    default Predicate<T> negate() {
        return new e_2(this);
    }

    default Predicate<T> or(Predicate<? super T> predicate) {
        Objects.requireNonNull(predicate);
        return new j_2(this, predicate, 1);
    }

    boolean test(T value);
}
