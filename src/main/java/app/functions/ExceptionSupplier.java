package app.functions;

import java.util.function.Supplier;

/**
 * Kind 9: a DMAP tag that no metadata key maps.
 */
public final class ExceptionSupplier implements Supplier<RuntimeException> {
    public final int kind;

    public ExceptionSupplier(int kind) {
        this.kind = kind;
    }

    @Override
    public final RuntimeException get() {
        return new IllegalArgumentException();
    }
}
