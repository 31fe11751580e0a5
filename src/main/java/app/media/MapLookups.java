/*
 * Returns the value an ArrayMap holds for its argument, or null for an absent key. Kind 1 casts
 * the argument to Long, while kind 0 and every other kind cast it to UUID. andThen and compose
 * return the Function defaults for every kind.
 */
package app.media;

import android.util.ArrayMap;

import java.util.UUID;
import java.util.function.Function;

public final class MapLookups implements Function {

    public final ArrayMap map;
    public final int kind;

    public MapLookups(ArrayMap map, int kind) {
        this.kind = kind;
        this.map = map;
    }

    @Override
    public final Function andThen(Function after) {
        switch (kind) {
        default:
            return Function.super.andThen(after);
        }
    }

    @Override
    public final Object apply(Object arg) {
        switch (kind) {
        case 0:
            return map.get((UUID) arg);
        case 1:
            return map.get((Long) arg);
        default:
            return map.get((UUID) arg);
        }
    }

    @Override
    public final Function compose(Function before) {
        switch (kind) {
        default:
            return Function.super.compose(before);
        }
    }
}
