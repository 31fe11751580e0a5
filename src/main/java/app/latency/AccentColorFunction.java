/*
 * Maps a context to the theme's tertiary or primary accent as a color state list, with the choice
 * fixed by the flag given at construction.
 */
package app.latency;

import android.content.Context;

import com.dalrato.norviren.R;

import com.google.android.material.color.MaterialColors;

import java.util.function.Function;

public final class AccentColorFunction implements Function<Context, Object> {
    public final boolean useTertiary;
    public AccentColorFunction(final boolean useTertiary) {
        this.useTertiary = useTertiary;
    }
    @Override
    public final Object apply(final Context context) {
        // Yields null when the theme does not resolve the attribute.
        return MaterialColors.getColorStateListOrNull(context, this.useTertiary ? R.attr.colorTertiary : R.attr.colorPrimary);
    }
}
