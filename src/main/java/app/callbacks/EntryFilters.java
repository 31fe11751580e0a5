/*
 * A predicate that passes any non-null element whatever the kind, so entries that failed to parse
 * drop out of the stream.
 */
package app.callbacks;

import java.util.Objects;
import java.util.function.Predicate;

/**
 * Kind 27 passes the preset entries that parsed.
 */
public final class EntryFilters implements Predicate<Object> {
    public final int kind;

    public EntryFilters(int kind) {
        this.kind = kind;
    }

    @Override
    public final boolean test(Object obj) {
        return Objects.nonNull(obj);
    }
}
