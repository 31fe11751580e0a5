/*
 * Consumer that builds tap-target hints and appends them to a list owned by the caller, so several
 * instances can fill one list in turn. Kind 0 treats the argument as a toolbar and targets its
 * overflow menu; any other kind targets a button for the effects hint. Titles and descriptions
 * come from the fragment's string resources, so the fragment must be attached when accept runs.
 */
package app.callbacks2;

import androidx.appcompat.widget.Toolbar;

import com.dalrato.norviren.R;
import com.dalrato.norviren.fragment.MainFragment;
import com.google.android.material.button.MaterialButton;

import java.util.ArrayList;
import java.util.function.Consumer;

import com.getkeepsafe.taptargetview.TapTarget;

public final class TapTargetCollector implements Consumer<Object> {
    public final int kind;
    public final MainFragment fragment;
    /**
     * Raw list shared with the caller; each accept appends exactly one target to its end.
     */
    public final ArrayList tapTargets;

    public TapTargetCollector(MainFragment fragment, ArrayList tapTargets, int kind) {
        this.kind = kind;
        this.fragment = fragment;
        this.tapTargets = tapTargets;
    }

    @Override
    public final void accept(Object obj) {
        switch (this.kind) {
            case 0 -> this.tapTargets.add(TapTarget.forToolbarOverflow(
                    (Toolbar) obj,
                    this.fragment.getText(R.string.tap_target_title_toolbar_overflow),
                    this.fragment.getText(R.string.tap_target_description_toolbar_overflow)
            ));
            default -> {
                final var fab = (MaterialButton) obj;
                final TapTarget tapTargetEffects = TapTarget.forView(
                        fab,
                        this.fragment.getText(R.string.tap_target_title_effects),
                        this.fragment.getText(R.string.tap_target_description_effects)
                );
                // Makes the highlight circle transparent so the button shows through it.
                tapTargetEffects.transparentTarget(true);
                this.tapTargets.add(tapTargetEffects);
            }
        }
    }

    @Override
    public final Consumer<Object> andThen(Consumer<? super Object> after) {
        return Consumer.super.andThen(after);
    }
}
