package app.functions;

import java.util.function.LongPredicate;

/**
 * Passes the playback actions whose bit is set in the mask.
 */
public final class ActionMaskFilter implements LongPredicate {
    public final int kind;
    public final long mask;

    public ActionMaskFilter(int kind, long mask) {
        this.kind = kind;
        this.mask = mask;
    }

    @Override
    public final boolean test(long action) {
        return (mask & action) != 0L;
    }
}
