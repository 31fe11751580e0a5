/*
 * Supplies a tint color from the theme of the fragment's status view: a negative offset yields the
 * tertiary color, and zero, a positive offset or NaN yields the primary color, with red as
 * fallback when the attribute does not resolve.
 */
package app.callbacks2;

import android.graphics.Color;
import android.view.View;

import androidx.annotation.AttrRes;

import com.dalrato.norviren.R;
import com.dalrato.norviren.fragment.MainFragment;

import java.util.function.Supplier;

import com.google.android.material.color.MaterialColors;

public final class TintColorSupplier implements Supplier<Integer> {
    public final MainFragment fragment;
    public final double offset;

    public TintColorSupplier(MainFragment fragment, double offset) {
        this.fragment = fragment;
        this.offset = offset;
    }

    @Override
    public final Integer get() {
        // The view must be non-null, since its context resolves the theme attribute.
        final View view = this.fragment.generalStatusView;
        @AttrRes var attrRes = (this.offset < 0d) ? R.attr.colorTertiary : R.attr.colorPrimary;

        return MaterialColors.getColor(view.getContext(), attrRes, Color.RED);
    }
}
