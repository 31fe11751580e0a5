/*
 * Looks its argument up in a shared ArrayMap and returns the mapped value, or null when the key is
 * absent. Kind 0 casts the key to UUID and any other kind casts it to Character, so a key of the
 * wrong type throws ClassCastException before the lookup runs.
 */
package app.media;

import android.util.ArrayMap;

import java.util.UUID;
import java.util.function.Function;

public final class MapFunctions implements Function {
    public final int kind;
    public final ArrayMap<?, ?> map;

    public MapFunctions(final ArrayMap<?, ?> map, final int kind) {
        this.kind = kind;
        this.map = map;
    }

    @Override
    public Object apply(Object key) {
        return switch (kind) {
            default -> map.get((Character) key);
            case 0 -> map.get((UUID) key);
        };
    }

    /**
     * Both arms return the Function default, so chaining keeps this lookup and its casting rule.
     */
    @Override
    public Function andThen(Function other) {
        return switch (kind) {
            default -> Function.super.andThen(other);
            case 0 -> Function.super.andThen(other);
        };
    }

    @Override
    public Function compose(Function other) {
        return switch (kind) {
            default -> Function.super.compose(other);
            case 0 -> Function.super.compose(other);
        };
    }
}
