/*
 * Matches views whose preset reverb tag equals the given preset; a view without the tag throws
 * NullPointerException, and a tag that is not a Short throws ClassCastException.
 */
package app.effect.ui;

import android.view.View;

import com.dalrato.norviren.R;

import java.util.Objects;

import java.util.function.Predicate;

public final class ReverbPresetPredicate implements Predicate<Object> {
    public final short presetValue;

    public ReverbPresetPredicate(final short presetValue) {
        this.presetValue = presetValue;
    }

    @Override
    public final boolean test(final Object o) {
        return (short)Objects.requireNonNull(((View)o).getTag(R.id.tag_preset_reverb)) == this.presetValue;
    }
}
