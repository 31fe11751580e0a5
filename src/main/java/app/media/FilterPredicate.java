package app.media;

import java.util.Objects;
import java.util.function.Predicate;

/**
 * Kind 11 passes the client volumes that are known.
 */
public final class FilterPredicate implements Predicate {
    public final int kind;

    public FilterPredicate(int kind) {
        this.kind = kind;
    }

    @Override
    public final boolean test(Object obj) {
        return Objects.nonNull(obj);
    }
}
