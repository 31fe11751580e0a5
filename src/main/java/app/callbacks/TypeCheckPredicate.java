/*
 * Collects twenty-nine numbered filters plus a default into one Predicate, choosing the check in
 * test() from the kind captured at construction. Many kinds repeat each other: 0, 18, 19 and 20
 * share StringChecker.isNotEmpty, 4 and 17 share hasText, and the pairs 7 and 8, 10 and 14, 11 and
 * 26 are identical, as are 15, 27 and 28. The argument is cast per kind, so an object of the wrong
 * type throws ClassCastException rather than returning false. and(), negate() and or() keep the
 * standard composition for every kind.
 */
package app.callbacks;

import android.graphics.drawable.Animatable;
import android.net.Uri;
import android.os.CancellationSignal;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.RatingCompat;
import android.util.Pair;
import android.widget.ImageView;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.slider.Slider;
import com.google.android.material.textview.MaterialTextView;

import app.media.Keys;
import metadata.MetadataDialogFragment;
import text.StringChecker;

import java.util.Objects;

import java.util.function.Predicate;

// Each kind selects one of the filters in test().
public final class TypeCheckPredicate implements Predicate {
    /**
     * Values 0 to 28 pick a listed check; anything else falls to the default string-length test.
     */
    public final int kind;

    public TypeCheckPredicate(int kind) {
        this.kind = kind;
    }

    /**
     * Every branch returns the inherited short-circuiting AND, so the given predicate runs only
     * when this one passes. A null argument throws NullPointerException.
     */
    @Override
    public Predicate and(Predicate predicate) {
        switch (kind) {
            case 0:
                return Predicate.super.and(predicate);
            case 1:
                return Predicate.super.and(predicate);
            case 2:
                return Predicate.super.and(predicate);
            case 3:
                return Predicate.super.and(predicate);
            case 4:
                return Predicate.super.and(predicate);
            case 5:
                return Predicate.super.and(predicate);
            case 6:
                return Predicate.super.and(predicate);
            case 7:
                return Predicate.super.and(predicate);
            case 8:
                return Predicate.super.and(predicate);
            case 9:
                return Predicate.super.and(predicate);
            case 10:
                return Predicate.super.and(predicate);
            case 11:
                return Predicate.super.and(predicate);
            case 12:
                return Predicate.super.and(predicate);
            case 13:
                return Predicate.super.and(predicate);
            case 14:
                return Predicate.super.and(predicate);
            case 15:
                return Predicate.super.and(predicate);
            case 16:
                return Predicate.super.and(predicate);
            case 17:
                return Predicate.super.and(predicate);
            case 18:
                return Predicate.super.and(predicate);
            case 19:
                return Predicate.super.and(predicate);
            case 20:
                return Predicate.super.and(predicate);
            case 21:
                return Predicate.super.and(predicate);
            case 22:
                return Predicate.super.and(predicate);
            case 23:
                return Predicate.super.and(predicate);
            case 24:
                return Predicate.super.and(predicate);
            case 25:
                return Predicate.super.and(predicate);
            case 26:
                return Predicate.super.and(predicate);
            case 27:
                return Predicate.super.and(predicate);
            case 28:
                return Predicate.super.and(predicate);
            default:
                return Predicate.super.and(predicate);
        }
    }

    /**
     * Every branch returns the inherited negation of test().
     */
    @Override
    public Predicate negate() {
        switch (kind) {
            case 0:
                return Predicate.super.negate();
            case 1:
                return Predicate.super.negate();
            case 2:
                return Predicate.super.negate();
            case 3:
                return Predicate.super.negate();
            case 4:
                return Predicate.super.negate();
            case 5:
                return Predicate.super.negate();
            case 6:
                return Predicate.super.negate();
            case 7:
                return Predicate.super.negate();
            case 8:
                return Predicate.super.negate();
            case 9:
                return Predicate.super.negate();
            case 10:
                return Predicate.super.negate();
            case 11:
                return Predicate.super.negate();
            case 12:
                return Predicate.super.negate();
            case 13:
                return Predicate.super.negate();
            case 14:
                return Predicate.super.negate();
            case 15:
                return Predicate.super.negate();
            case 16:
                return Predicate.super.negate();
            case 17:
                return Predicate.super.negate();
            case 18:
                return Predicate.super.negate();
            case 19:
                return Predicate.super.negate();
            case 20:
                return Predicate.super.negate();
            case 21:
                return Predicate.super.negate();
            case 22:
                return Predicate.super.negate();
            case 23:
                return Predicate.super.negate();
            case 24:
                return Predicate.super.negate();
            case 25:
                return Predicate.super.negate();
            case 26:
                return Predicate.super.negate();
            case 27:
                return Predicate.super.negate();
            case 28:
                return Predicate.super.negate();
            default:
                return Predicate.super.negate();
        }
    }

    /**
     * Every branch returns the inherited short-circuiting OR, so the given predicate runs only
     * when this one fails. A null argument throws NullPointerException.
     */
    @Override
    public Predicate or(Predicate predicate) {
        switch (kind) {
            case 0:
                return Predicate.super.or(predicate);
            case 1:
                return Predicate.super.or(predicate);
            case 2:
                return Predicate.super.or(predicate);
            case 3:
                return Predicate.super.or(predicate);
            case 4:
                return Predicate.super.or(predicate);
            case 5:
                return Predicate.super.or(predicate);
            case 6:
                return Predicate.super.or(predicate);
            case 7:
                return Predicate.super.or(predicate);
            case 8:
                return Predicate.super.or(predicate);
            case 9:
                return Predicate.super.or(predicate);
            case 10:
                return Predicate.super.or(predicate);
            case 11:
                return Predicate.super.or(predicate);
            case 12:
                return Predicate.super.or(predicate);
            case 13:
                return Predicate.super.or(predicate);
            case 14:
                return Predicate.super.or(predicate);
            case 15:
                return Predicate.super.or(predicate);
            case 16:
                return Predicate.super.or(predicate);
            case 17:
                return Predicate.super.or(predicate);
            case 18:
                return Predicate.super.or(predicate);
            case 19:
                return Predicate.super.or(predicate);
            case 20:
                return Predicate.super.or(predicate);
            case 21:
                return Predicate.super.or(predicate);
            case 22:
                return Predicate.super.or(predicate);
            case 23:
                return Predicate.super.or(predicate);
            case 24:
                return Predicate.super.or(predicate);
            case 25:
                return Predicate.super.or(predicate);
            case 26:
                return Predicate.super.or(predicate);
            case 27:
                return Predicate.super.or(predicate);
            case 28:
                return Predicate.super.or(predicate);
            default:
                return Predicate.super.or(predicate);
        }
    }

    @Override
    public boolean test(Object t) {
        switch (kind) {
            case 0:
                return StringChecker.isNotEmpty((String) t);
            case 1:
                // The cast only fixes the expected type: null passes the cast and yields false,
                // while a non-null object of another class throws. The same holds for the other
                // nonNull kinds: 3, 5 to 8, 15, 21, 22, 27 and 28.
                return Objects.nonNull((ImageView) t);
            case 2:
                // Only the pair's first element is checked; a null pair throws
                // NullPointerException.
                return ((Pair<?, ?>) t).first != null;
            case 3:
                return Objects.nonNull((CharSequence) t);
            case 4:
                // Kinds 4 and 17 use hasText, a separate check from isNotEmpty, and take any
                // CharSequence rather than only a String.
                return StringChecker.hasText((CharSequence) t);
            case 5:
                return Objects.nonNull((MaterialTextView) t);
            case 6:
                return Objects.nonNull((Slider) t);
            case 7:
                return Objects.nonNull((MaterialButton) t);
            case 8:
                return Objects.nonNull((MaterialButton) t);
            case 9:
                // Passes only animations that are not running, so a running Animatable is filtered
                // out.
                return !((Animatable) t).isRunning();
            case 10:
                // Kinds 10 and 14 pass only signals that have already been cancelled.
                return ((CancellationSignal) t).isCanceled();
            case 11:
                // Unboxes the Boolean directly, so null throws NullPointerException; kind 26 does
                // the same.
                return (Boolean) t;
            case 12:
                // Only exactly two entries pass: a length of 1 or 3 fails, and a null array
                // throws.
                return ((double[]) t).length == 2;
            case 13:
                // Only a boxed zero passes: 5L fails, and null throws on unboxing.
                return (Long) t == 0L;
            case 14:
                return ((CancellationSignal) t).isCanceled();
            case 15:
                return Objects.nonNull((Pair<?, ?>) t);
            case 16:
                // Uri.equals returns false for anything that is not a Uri, so a null argument
                // passes here along with every non-empty Uri. Only a Uri equal to Uri.EMPTY fails.
                return !Uri.EMPTY.equals((Uri) t);
            case 17:
                return StringChecker.hasText((CharSequence) t);
            case 18:
                return StringChecker.isNotEmpty((String) t);
            case 19:
                return StringChecker.isNotEmpty((String) t);
            case 20:
                return StringChecker.isNotEmpty((String) t);
            case 21:
                return Objects.nonNull((String) t);
            case 22:
                return Objects.nonNull((MetadataDialogFragment.MetadataKeyInfo) t);
            case 23:
                // A null rating throws, and an unrated rating fails.
                return ((RatingCompat) t).isRated();
            case 24:
                // Any non-zero value passes, negatives included: -1 passes and 0 fails.
                return (Integer) t != 0;
            case 25:
                // Both the art key and the art content-type key must be present; metadata carrying
                // only one of them fails.
                return ((MediaMetadataCompat) t).containsKey("android.media.metadata.ART") &&
                        ((MediaMetadataCompat) t).containsKey(Keys.METADATA_ART_CONTENT_TYPE_KEY);
            case 26:
                return (Boolean) t;
            case 27:
                return Objects.nonNull((Pair<?, ?>) t);
            case 28:
                return Objects.nonNull((Pair<?, ?>) t);
            default:
                // Reached by kind 29 and every unlisted kind: "ab" passes, "a" and the empty
                // string fail, and null throws.
                return ((String) t).length() >= 2;
        }
    }
}
