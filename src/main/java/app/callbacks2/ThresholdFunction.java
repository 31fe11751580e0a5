/*
 * Picks an accent color from a Material color Scheme by the sign of a fixed threshold. Negative
 * gives the tertiary color; zero, positive or NaN give the primary color, returned as a boxed
 * Integer.
 */
package app.callbacks2;

import com.dalrato.norviren.fragment.MainFragment;

import java.util.function.Function;

import com.google.android.material.color.utilities.Scheme;

public final class ThresholdFunction implements Function {
    public final double threshold;

    public ThresholdFunction(double threshold) {
        this.threshold = threshold;
    }

    @Override
    public final Object apply(Object obj) {
        Scheme colorScheme = (Scheme)obj;
        int tagIndex = MainFragment.TAG_INDEX;
        double value = this.threshold;
        int color = value < 0.0d ? colorScheme.getTertiary() : colorScheme.getPrimary();
        return color;
    }
}
