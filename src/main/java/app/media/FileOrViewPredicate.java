/*
 * Predicates selected by an integer kind: kind 0 deletes a File, and any other kind checks whether
 * a View is visible. The and, negate and or overrides delegate to the interface defaults in every
 * branch.
 */
package app.media;

import android.view.View;

import java.io.File;
import java.util.Map;
import java.util.function.Predicate;

import metadata.MetadataDialogFragment;

public final class FileOrViewPredicate implements Predicate {
    /**
     * Only 0 is singled out; any other value, negative included, takes the View branch.
     */
    public final int kind;

    public FileOrViewPredicate(int kind) {
        this.kind = kind;
    }

    @Override // java.util.function.Predicate
    public final Predicate and(Predicate predicate) {
        // Both branches give the default composition, so kind has no effect here.
        switch (this.kind) {
            case 0:
                return Predicate.super.and(predicate);
            default:
                return Predicate.super.and(predicate);
        }
    }

    @Override // java.util.function.Predicate
    public final Predicate negate() {
        switch (this.kind) {
            case 0:
                return Predicate.super.negate();
            default:
                return Predicate.super.negate();
        }
    }

    @Override // java.util.function.Predicate
    public final Predicate or(Predicate predicate) {
        switch (this.kind) {
            case 0:
                return Predicate.super.or(predicate);
            default:
                return Predicate.super.or(predicate);
        }
    }

    @Override // java.util.function.Predicate
    public final boolean test(Object obj) {
        switch (this.kind) {
            case 0:
                // true when the file could not be deleted
                return !((File) obj).delete();
            default:
                Map map = MetadataDialogFragment.GENERAL_KEYS;
                // 0 is View.VISIBLE, so INVISIBLE and GONE views both give false.
                return ((View) obj).getVisibility() == 0;
        }
    }
}
