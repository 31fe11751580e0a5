/*
 * Produces one of two renderings of a latency, chosen by the kind code. Kind 0 expects a Context
 * and returns a color state list. Any other kind expects a NumberFormat and returns the formatted
 * text.
 */
package app.latency;

import android.content.Context;

import com.dalrato.norviren.R;

import com.google.android.material.color.MaterialColors;

import java.text.NumberFormat;
import java.util.function.Function;

public final class LatencyFormatFunction implements Function<Object, Object> {
    public final int kind;
    public final float latency;
    public LatencyFormatFunction(final int kind, final float latency) {
        this.kind = kind;
        this.latency = latency;
    }
    @Override
    public final Object apply(final Object object) {
        switch (this.kind) {
            case 0: {
                final Context context = (Context) object;
                // Zero takes the plain text color, negative values the tertiary accent and
                // positive values the primary accent, so -0.2 turns tertiary and 0.2 primary.
                return MaterialColors.getColorStateListOrNull(context, //
                        (this.latency == 0) ? android.R.attr.textColorPrimary //
                                : (this.latency < 0) ? R.attr.colorTertiary //
                                : R.attr.colorPrimary);
            }
            default: {
                final NumberFormat format = (NumberFormat) object;
                return format.format(this.latency);
            }
        }
    }
}
