/*
 * Unboxes a Long to a long for every kind; null throws NullPointerException and any other type
 * throws ClassCastException.
 */
package app.functions;

import java.util.function.ToLongFunction;

public final class LongUnboxers implements ToLongFunction<Object> {
    public final int kind;

    public LongUnboxers(int kind) {
        this.kind = kind;
    }

    @Override
    public final long applyAsLong(Object obj) {
        return ((Long) obj).longValue();
    }
}
