/*
 * Supplies a fixed default value chosen by kind. Kinds 2 and 3 give an empty set and kind 0 a pair
 * of two nulls. Kind 1 gives a NumberFormatException, and kind 4 or any other kind an
 * IllegalStateException. Exceptions are returned new on each call, not thrown.
 */
package app.callbacks;

import android.util.Pair;

import java.util.Collections;
import java.util.function.Supplier;

public final class DefaultSupplier implements Supplier {
    public final int kind;

    public DefaultSupplier(final int kind) {
        this.kind = kind;
    }

    @Override
    public final Object get() {
        switch (this.kind) {
            case 4: {
                return new IllegalStateException();
            }
            case 3: {
                return Collections.emptySet();
            }
            case 2: {
                return Collections.emptySet();
            }
            case 1: {
                return new NumberFormatException();
            }
            case 0: {
                return Pair.create(null, null);
            }
            default: {
                return new IllegalStateException();
            }
        }
    }
}
