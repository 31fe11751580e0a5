/*
 * Holds three color state lists as one immutable group, in constructor order; the constructor
 * accepts nulls without checking.
 */
package app.ui.tint;

import android.content.res.ColorStateList;

public final class TriTint {

    public final ColorStateList first;

    public final ColorStateList second;

    public final ColorStateList third;

    public TriTint(ColorStateList first, ColorStateList second, ColorStateList third) {
        this.first = first;
        this.second = second;
        this.third = third;
    }
}
