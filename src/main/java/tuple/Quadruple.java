/*
 * Immutable holder of four values, either set directly or taken in order from the first four
 * positions of a list.
 */
package tuple;

import java.util.List;

/**
 * Four values, read through their fields.
 */
public final class Quadruple<A, B, C, D> {
    public final A first;
    public final B second;
    public final C third;
    public final D fourth;

    public Quadruple(A first, B second, C third, D fourth) {
        this.first = first;
        this.second = second;
        this.third = third;
        this.fourth = fourth;
    }

    /**
     * The list must hold exactly four elements.
     */
    public static <X> Quadruple<X, X, X, X> fromList(List<X> list) {
        // Lists of any other size are refused; for example, three elements give "Quadruple needs 4
        // elements, not 3".
        if (list.size() != 4) {
            throw new IllegalArgumentException("Quadruple needs 4 elements, not " + list.size());
        }
        return new Quadruple<>(list.get(0), list.get(1), list.get(2), list.get(3));
    }
}
