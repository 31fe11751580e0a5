package app.callbacks2;

import com.dalrato.norviren.fragment.MainFragment;

import java.util.function.Function;

import theme.ColorScheme;

/**
 * Maps a colour scheme to a colour by the sign of the captured value.
 */
public final class ThresholdFunction implements Function {
    public final double threshold;

    public ThresholdFunction(double threshold) {
        this.threshold = threshold;
    }

    @Override
    public final Object apply(Object obj) {
        ColorScheme colorScheme = (ColorScheme)obj;
        int tagIndex = MainFragment.TAG_INDEX;
        double value = this.threshold;
        // Zero and positive values pick positiveColor. So does NaN, because the comparison is
        // false.
        int color = value < 0.0d ? colorScheme.negativeColor : colorScheme.positiveColor;
        return color;
    }
}
