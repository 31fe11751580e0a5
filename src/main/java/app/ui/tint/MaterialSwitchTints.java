/*
 * Styles a MaterialSwitch's thumb, thumb icon, track and track decoration from a Material color
 * scheme, or writes back a saved SwitchTintState when no scheme is given. With a scheme,
 * applyTints builds four ColorStateLists from scheme roles and opacity resources and sets them in
 * turn. With a null scheme and a non-null state it restores the four stored lists, and with both
 * null it changes nothing. Each list picks the first state set the switch satisfies, a negative
 * attribute requires that state to be absent, and an empty set matches everything, so entry order
 * decides every color.
 */
package app.ui.tint;

import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Color;

import androidx.core.content.res.ResourcesCompat;
import androidx.core.graphics.ColorUtils;

import com.dalrato.norviren.R;
import com.google.android.material.materialswitch.MaterialSwitch;

import com.google.android.material.color.utilities.Scheme;

public final class MaterialSwitchTints {

    /**
     * Holds the four switch color lists that the restore path passes back, one per setter;
     * references are stored as given, nulls included, and not copied.
     */
    public static final class SwitchTintState {

        public final ColorStateList thumbTint;

        public final ColorStateList thumbIconTint;

        public final ColorStateList trackTint;

        public final ColorStateList trackDecorationTint;

        public SwitchTintState(
                ColorStateList thumbTint,
                ColorStateList thumbIconTint,
                ColorStateList trackTint,
                ColorStateList trackDecorationTint
        ) {
            this.thumbTint = thumbTint;
            this.thumbIconTint = thumbIconTint;
            this.trackTint = trackTint;
            this.trackDecorationTint = trackDecorationTint;
        }
    }

    /**
     * The Resources come from the switch itself, so opacity fractions follow its configuration.
     * Each fraction is scaled by 255 and truncated to an alpha; a value of 0.25, for example,
     * gives 63.75 and so 63.
     */
    public static void applyTints(MaterialSwitch materialSwitch, Scheme colorScheme, SwitchTintState switchTintState) {
        if(colorScheme != null) {
            Resources resources = materialSwitch.getResources();
            // Disabled entries come first and split by checked, so a disabled switch never takes a
            // pressed color. For an enabled switch, checked-and-pressed is tested before plain
            // checked. Enabled, checked and pressed gives primary-container; enabled and checked
            // alone gives on-primary; pressed while unchecked gives on-surface-variant; unchecked
            // at rest falls to outline.
            materialSwitch.setThumbTintList(
                    new ColorStateList(
                    new int[][] {
                            // Disabled and unchecked state
                            new int[] { -android.R.attr.state_enabled, -android.R.attr.state_checked },

                            // Disabled and checked state
                            new int[] { -android.R.attr.state_enabled, android.R.attr.state_checked },

                            // Checked and pressed state
                            new int[] { android.R.attr.state_checked, android.R.attr.state_pressed },

                            // Checked state
                            new int[] { android.R.attr.state_checked },

                            // Pressed state
                            new int[] { android.R.attr.state_pressed },

                            // Default enabled state
                            new int[] { }
                        },
                    new int[] {
                            // Disabled and unchecked state
                            ColorUtils.setAlphaComponent(
                                    colorScheme.getOnSurface(),
                                    (int) (ResourcesCompat.getFloat(resources, R.dimen.m3_comp_switch_disabled_unselected_handle_opacity) * 255)
                            ),

                            // Disabled and checked state
                            ColorUtils.setAlphaComponent(
                                    colorScheme.getSurface(),
                                    (int) (ResourcesCompat.getFloat(resources, R.dimen.m3_comp_switch_disabled_selected_handle_opacity) * 255)
                            ),

                            // Checked and pressed state
                            colorScheme.getPrimaryContainer(),

                            // Checked state
                            colorScheme.getOnPrimary(),

                            // Pressed state
                            colorScheme.getOnSurfaceVariant(),

                            // Default enabled state
                            colorScheme.getOutline()
                        }
                    )
            );
            // Uses the same disabled split as the thumb, but pressed has no entry, so the icon
            // keeps its checked or unchecked color while the switch is held down.
            materialSwitch.setThumbIconTintList(
                    new ColorStateList(
                            new int[][] {
                                    // Disabled and unchecked state
                                    new int[] { -android.R.attr.state_enabled, -android.R.attr.state_checked },

                                    // Disabled and checked state
                                    new int[] { -android.R.attr.state_enabled, android.R.attr.state_checked },

                                    // Checked state
                                    new int[] { android.R.attr.state_checked },

                                    // Default enabled state
                                    new int[] { },
                            },
                            new int[] {
                                    // Disabled and unchecked state
                                    ColorUtils.setAlphaComponent(
                                            colorScheme.getSurfaceVariant(),
                                            (int) (ResourcesCompat.getFloat(resources, R.dimen.m3_comp_switch_disabled_unselected_icon_opacity) * 255)
                                    ),

                                    // Disabled and checked state
                                    ColorUtils.setAlphaComponent(
                                            colorScheme.getOnSurface(),
                                            (int) (ResourcesCompat.getFloat(resources, R.dimen.m3_comp_switch_disabled_selected_icon_opacity) * 255)
                                    ),

                                    // Checked state
                                    colorScheme.getOnPrimaryContainer(),

                                    // Default enabled state
                                    colorScheme.getSurfaceVariant()
                            }
                    )
            );
            // Both disabled entries read the same opacity resource and differ only in base color:
            // surface-variant when unchecked and on-surface when checked. Enabled switches get
            // primary when checked and surface-variant otherwise.
            materialSwitch.setTrackTintList(
                    new ColorStateList(
                            new int[][] {
                                    // Disabled and unchecked state
                                    new int[] { -android.R.attr.state_enabled, -android.R.attr.state_checked },

                                    // Disabled and checked state
                                    new int[] { -android.R.attr.state_enabled, android.R.attr.state_checked },

                                    // Checked state
                                    new int[] { android.R.attr.state_checked },

                                    // Default enabled state
                                    new int[] { }
                            },
                            new int[] {
                                    // Disabled and unchecked state
                                    ColorUtils.setAlphaComponent(
                                            colorScheme.getSurfaceVariant(),
                                            (int) (ResourcesCompat.getFloat(resources, R.dimen.m3_comp_switch_disabled_track_opacity) * 255)
                                    ),

                                    // Disabled and checked state
                                    ColorUtils.setAlphaComponent(
                                            colorScheme.getOnSurface(),
                                            (int) (ResourcesCompat.getFloat(resources, R.dimen.m3_comp_switch_disabled_track_opacity) * 255)
                                    ),

                                    // Checked state
                                    colorScheme.getPrimary(),

                                    // Default enabled state
                                    colorScheme.getSurfaceVariant()
                            }
                    )
            );
            // Checked is tested before disabled, so any checked switch, enabled or not, gets a
            // transparent decoration. Only an unchecked switch reaches the disabled entry or the
            // outline default.
            materialSwitch.setTrackDecorationTintList(
                    new ColorStateList(
                            new int[][] {
                                    // Checked state
                                    new int[] { android.R.attr.state_checked },

                                    // Disabled state
                                    new int[] { -android.R.attr.state_enabled },

                                    // Default enabled and unchecked state
                                    new int[] { }
                            },
                            new int[] {
                                    // Checked state
                                    Color.TRANSPARENT,

                                    // Disabled state
                                    ColorUtils.setAlphaComponent(
                                            colorScheme.getOnSurface(),
                                            (int) (ResourcesCompat.getFloat(resources, R.dimen.m3_comp_switch_disabled_track_opacity) * 255)
                                    ),

                                    // Default enabled and unchecked state
                                    colorScheme.getOutline()
                            }
                    )
            );
        } else {
            // Restore path, reached only when the scheme is null; with no state either, the switch
            // keeps whatever lists it already has.
            if(switchTintState != null) {
                materialSwitch.setThumbTintList(switchTintState.thumbTint);
                materialSwitch.setThumbIconTintList(switchTintState.thumbIconTint);
                materialSwitch.setTrackTintList(switchTintState.trackTint);
                materialSwitch.setTrackDecorationTintList(switchTintState.trackDecorationTint);
            }
        }
    }
}
