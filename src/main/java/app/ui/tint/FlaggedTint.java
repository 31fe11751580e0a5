/*
 * Pairs a boolean flag with one color state list in an immutable holder, both fixed at
 * construction.
 */
package app.ui.tint;

import android.content.res.ColorStateList;

public final class FlaggedTint {

    public final boolean enabled;

    public final ColorStateList tint;

    public FlaggedTint(boolean enabled, ColorStateList tint) {
        this.enabled = enabled;
        this.tint = tint;
    }
}
