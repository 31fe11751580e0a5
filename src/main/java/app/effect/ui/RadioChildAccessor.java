/*
 * Maps an index to the radio group's child at that index; an index outside 0..childCount-1 yields
 * null, as ViewGroup.getChildAt does.
 */
package app.effect.ui;

import android.view.ViewGroup;
import android.widget.RadioGroup;

import java.util.function.IntFunction;

public final class RadioChildAccessor implements IntFunction {
    public final RadioGroup group;
    public final int mode;

    public RadioChildAccessor(final RadioGroup group, final int mode) {
        this.group = group;
        this.mode = mode;
    }

    @Override
    public final Object apply(final int n) {
        final ViewGroup group = this.group;
        switch (this.mode) {
            case 0:
                return group.getChildAt(n);
            default:
                return group.getChildAt(n);
        }
    }
}
