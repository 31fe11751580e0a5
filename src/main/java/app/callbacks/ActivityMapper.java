/*
 * Maps values for the main activity, with the branch picked by kind. Kind 0 turns a (layer id,
 * swatch array) pair into a triplet of layer id, the tint last recorded for that layer and a
 * target color. That triplet has the shape ValueMapper kind 0 reads to build a tint animator. Any
 * other kind maps an Integer through the activity's coordinator layout.
 */
package app.callbacks;

import android.util.Pair;

import androidx.palette.graphics.Palette;

import com.dalrato.norviren.activity.MainActivity;

import org.javatuples.Triplet;

import java.util.Optional;

import java.util.function.Function;

public final class ActivityMapper implements Function {
    public final int kind;
    public final MainActivity activity;

    public ActivityMapper(final MainActivity activity, final int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final Object apply(final Object o) {
        switch (this.kind) {
            default: {
                final Integer value = (Integer) o;
                // Yields an empty Optional when the activity has no coordinator layout.
                return Optional.ofNullable(this.activity.coordinatorLayout).map(new IndexedFunction(16))
                        .map(new SwitchFunction(1, value));
            }
            case 0: {
                final Pair pair = (Pair) o;
                final int layerId = (Integer) pair.first;
                // 0 is passed as the fallback, so a layer that has never been tinted animates from
                // 0.
                final int currentColor = this.activity.badgeTints.get(layerId, 0);
                // The nested mapper with kind 1 takes the default branch, so it receives an
                // Integer and returns an Optional, which flatMap unwraps. A null swatch array or
                // any empty step gives a target of 0.
                final int targetColor = (Integer) Optional.ofNullable((Palette.Swatch[]) pair.second)
                        .flatMap(new IndexedFunction(15)).map(new SwitchFunction2(19))
                        .flatMap(new ActivityMapper(this.activity, 1)).orElse(0);
                return new Triplet<>(layerId, currentColor, targetColor);
            }
        }
    }
}
