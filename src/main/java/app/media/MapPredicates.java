/*
 * Asks whether an ArrayMap contains the argument as a key. Kind 0 treats the argument as a UUID
 * and any other kind treats it as a Long. A key of a mismatched type throws ClassCastException
 * rather than returning false.
 */
package app.media;

import android.util.ArrayMap;

import java.util.UUID;
import java.util.function.Predicate;

public final class MapPredicates implements Predicate {
    public final int kind;
    public final ArrayMap<?, ?> map;

    public MapPredicates(final ArrayMap<?, ?> map, final int kind) {
        this.kind = kind;
        this.map = map;
    }

    @Override
    public boolean test(Object key) {
        return switch (kind) {
            default -> map.containsKey((Long) key);
            case 0 -> map.containsKey((UUID) key);
        };
    }

    /**
     * Each arm returns the interface default, so combined predicates keep this key test and its
     * casting rules; the same holds for negate and or below.
     */
    @Override
    public Predicate and(Predicate other) {
        return switch (kind) {
            default -> Predicate.super.and(other);
            case 0 -> Predicate.super.and(other);
        };
    }

    @Override
    public Predicate negate() {
        return switch (kind) {
            default -> Predicate.super.negate();
            case 0 -> Predicate.super.negate();
        };
    }

    @Override
    public Predicate or(Predicate other) {
        return switch (kind) {
            default -> Predicate.super.or(other);
            case 0 -> Predicate.super.or(other);
        };
    }
}
