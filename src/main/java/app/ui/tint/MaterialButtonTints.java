/*
 * Styles a MaterialButton from a Material color scheme, or puts back its earlier look when no
 * scheme is given. captureTints reads the button's five current color lists into a
 * ButtonTintState. applyTints either replaces all five with state lists built from scheme roles
 * and opacity resources, or, with a null scheme, writes a captured state back. Because applyTints
 * overwrites the very lists captureTints reads, the capture has to happen before the first styled
 * apply, or the snapshot holds scheme colors instead of the theme's. Nothing is cached: each
 * styled call builds new lists and re-reads the opacity resources.
 */
package app.ui.tint;

import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Color;

import androidx.core.content.res.ResourcesCompat;
import androidx.core.graphics.ColorUtils;

import com.dalrato.norviren.R;
import com.google.android.material.button.MaterialButton;

import com.google.android.material.color.utilities.Scheme;

public final class MaterialButtonTints {

    /**
     * Immutable snapshot of the five button color lists, field for field what applyTints sets, so
     * restoring writes each one back through its matching setter.
     */
    public static final class ButtonTintState {

        public final ColorStateList textColors;

        public final ColorStateList backgroundTint;

        public final ColorStateList strokeColor;

        public final ColorStateList rippleColor;

        public final ColorStateList iconTint;

        /**
         * Stores the references exactly as passed; null entries are kept and later handed to the
         * setters on restore.
         */
        public ButtonTintState(
                ColorStateList textColors,
                ColorStateList backgroundTint,
                ColorStateList strokeColor,
                ColorStateList rippleColor,
                ColorStateList iconTint
        ) {
            this.textColors = textColors;
            this.backgroundTint = backgroundTint;
            this.strokeColor = strokeColor;
            this.rippleColor = rippleColor;
            this.iconTint = iconTint;
        }
    }

    /**
     * Reads the lists straight from the button at call time, so the snapshot reflects whatever was
     * last applied; take it before styling to keep the theme look.
     */
    public static ButtonTintState captureTints(MaterialButton button) {
        return new ButtonTintState(
                button.getTextColors(),
                button.getBackgroundTintList(),
                button.getStrokeColor(),
                button.getRippleColor(),
                button.getIconTint()
        );
    }

    /**
     * A non-null scheme wins over the snapshot; with a null scheme the snapshot is restored, and
     * with both null the button is left as it is. In each ColorStateList the first state set that
     * the button's state satisfies picks the color, and a negative attribute means that state must
     * be absent. An empty set matches anything, so it must stay last.
     */
    public static void applyTints(
            MaterialButton button,
            Scheme colorScheme,
            ButtonTintState themeButtonTintState
    ) {
        if(colorScheme != null) {
            // Opacity resources hold a fraction that is multiplied by 255 and cast, which
            // truncates: a value of 0.5 would give 127.5 and so alpha 127.
            Resources resources = button.getResources();
            // Disabled is listed first, so it overrides every other state. An enabled button that
            // is not checkable gets primary. A checkable one gets on-secondary-container when
            // checked and falls through to on-surface when unchecked.
            button.setTextColor(
                    new ColorStateList(
                            new int[][] {
                                    // Disabled state
                                    new int[] { -android.R.attr.state_enabled },

                                    // Not checkable state
                                    new int[] { -android.R.attr.state_checkable },

                                    // Checked state
                                    new int[] { android.R.attr.state_checked },

                                    // Default enabled state
                                    new int[] { }
                            },
                            new int[] {
                                    // Disabled state
                                    ColorUtils.setAlphaComponent(
                                            colorScheme.getOnSurface(),
                                            (int) (ResourcesCompat.getFloat(resources, R.dimen.material_emphasis_disabled) * 255)
                                    ),

                                    // Not checkable state
                                    colorScheme.getPrimary(),

                                    // Checked state
                                    colorScheme.getOnSecondaryContainer(),

                                    // Default enabled state
                                    colorScheme.getOnSurface()
                            }
                    )
            );
            // Only a button that is both enabled and checked gets a filled background; every other
            // case, including disabled and checked, falls to transparent.
            button.setBackgroundTintList(
                    new ColorStateList(
                            new int[][] {
                                    // Enabled and checked state
                                    new int[] { android.R.attr.state_enabled, android.R.attr.state_checked },

                                    // Default state
                                    new int[] { }
                            },
                            new int[] {
                                    // Enabled and checked state
                                    colorScheme.getSecondaryContainer(),

                                    // Default state
                                    Color.TRANSPARENT
                            }
                    )
            );
            // A disabled button's outline is on-surface at the alpha read from the pressed
            // state-layer opacity resource; any enabled button uses the outline role.
            button.setStrokeColor(
                    new ColorStateList(
                            new int[][] {
                                    // Disabled state
                                    new int[] { -android.R.attr.state_enabled },

                                    // Default enabled state
                                    new int[] { }
                            },
                            new int[] {
                                    // Disabled state
                                    ColorUtils.setAlphaComponent(
                                            colorScheme.getOnSurface(),
                                            (int) (ResourcesCompat.getFloat(resources, R.dimen.m3_comp_text_button_pressed_state_layer_opacity) * 255)
                                    ),

                                    // Default enabled state
                                    colorScheme.getOutline()
                            }
                    )
            );
            // Twelve entries in a fixed order: the four non-checkable entries come first, so a
            // plain button's ripple is always primary-based, then the checked entries, then the
            // rest. Within each group pressed is tested before focused and focused before hovered,
            // so a button that is both pressed and focused takes the pressed alpha. Enabled is
            // never tested. Example: a checkable, unchecked, hovered button fails the first ten
            // entries and lands on the hovered one, on-surface at hover opacity.
            button.setRippleColor(
                    new ColorStateList(
                            new int[][] {
                                    // Not checkable and pressed state
                                    new int[] { -android.R.attr.state_checkable, android.R.attr.state_pressed },

                                    // Not checkable and focused state
                                    new int[] { -android.R.attr.state_checkable, android.R.attr.state_focused },

                                    // Not checkable and hovered state
                                    new int[] { -android.R.attr.state_checkable, android.R.attr.state_hovered },

                                    // Not checkable state
                                    new int[] { -android.R.attr.state_checkable },

                                    // Checked and pressed state
                                    new int[] { android.R.attr.state_checked, android.R.attr.state_pressed },

                                    // Checked and focused state
                                    new int[] { android.R.attr.state_checked, android.R.attr.state_focused },

                                    // Checked and hovered state
                                    new int[] { android.R.attr.state_checked, android.R.attr.state_hovered },

                                    // Checked state
                                    new int[] { android.R.attr.state_checked },

                                    // Pressed state
                                    new int[] { android.R.attr.state_pressed },

                                    // Focused state
                                    new int[] { android.R.attr.state_focused },

                                    // Hovered state
                                    new int[] { android.R.attr.state_hovered },

                                    // Default enabled state
                                    new int[] { }
                            },
                            new int[] {
                                    // Not checkable and pressed state
                                    ColorUtils.setAlphaComponent(
                                            colorScheme.getPrimary(),
                                            (int) (ResourcesCompat.getFloat(resources, R.dimen.m3_comp_text_button_pressed_state_layer_opacity) * 255)
                                    ),

                                    // Not checkable and focused state
                                    ColorUtils.setAlphaComponent(
                                            colorScheme.getPrimary(),
                                            (int) (ResourcesCompat.getFloat(resources, R.dimen.m3_comp_text_button_focus_state_layer_opacity) * 255)
                                    ),

                                    // Not checkable and hovered state
                                    ColorUtils.setAlphaComponent(
                                            colorScheme.getPrimary(),
                                            (int) (ResourcesCompat.getFloat(resources, R.dimen.m3_comp_text_button_hover_state_layer_opacity) * 255)
                                    ),

                                    // Not checkable state
                                    ColorUtils.setAlphaComponent(
                                            colorScheme.getPrimary(),
                                            (int) (ResourcesCompat.getFloat(resources, R.dimen.m3_ripple_default_alpha) * 255)
                                    ),

                                    // Checked and pressed state
                                    ColorUtils.setAlphaComponent(
                                            colorScheme.getOnSurface(),
                                            (int) (ResourcesCompat.getFloat(resources, R.dimen.m3_comp_text_button_pressed_state_layer_opacity) * 255)
                                    ),

                                    // Checked and focused state
                                    ColorUtils.setAlphaComponent(
                                            colorScheme.getOnSecondaryContainer(),
                                            (int) (ResourcesCompat.getFloat(resources, R.dimen.m3_comp_text_button_focus_state_layer_opacity) * 255)
                                    ),

                                    // Checked and hovered state
                                    ColorUtils.setAlphaComponent(
                                            colorScheme.getOnSecondaryContainer(),
                                            (int) (ResourcesCompat.getFloat(resources, R.dimen.m3_comp_text_button_hover_state_layer_opacity) * 255)
                                    ),

                                    // Checked state
                                    ColorUtils.setAlphaComponent(
                                            colorScheme.getOnSecondaryContainer(),
                                            (int) (ResourcesCompat.getFloat(resources, R.dimen.m3_ripple_default_alpha) * 255)
                                    ),

                                    // Pressed state
                                    ColorUtils.setAlphaComponent(
                                            colorScheme.getOnSecondaryContainer(),
                                            (int) (ResourcesCompat.getFloat(resources, R.dimen.m3_comp_text_button_pressed_state_layer_opacity) * 255)
                                    ),

                                    // Focused state
                                    ColorUtils.setAlphaComponent(
                                            colorScheme.getOnSurface(),
                                            (int) (ResourcesCompat.getFloat(resources, R.dimen.m3_comp_text_button_focus_state_layer_opacity) * 255)
                                    ),

                                    // Hovered state
                                    ColorUtils.setAlphaComponent(
                                            colorScheme.getOnSurface(),
                                            (int) (ResourcesCompat.getFloat(resources, R.dimen.m3_comp_text_button_hover_state_layer_opacity) * 255)
                                    ),

                                    // Default enabled state
                                    ColorUtils.setAlphaComponent(
                                            colorScheme.getOnSurface(),
                                            (int) (ResourcesCompat.getFloat(resources, R.dimen.m3_ripple_default_alpha) * 255)
                                    )
                            }
                    )
            );
            // Disabled comes first. A checkable but unchecked button then gets on-surface-variant,
            // while a checked button or one that is not checkable falls through to primary.
            button.setIconTint(
                    new ColorStateList(
                            new int[][] {
                                    // Disabled state
                                    new int[] { -android.R.attr.state_enabled },

                                    // Checkable and unchecked state
                                    new int[] { android.R.attr.state_checkable, -android.R.attr.state_checked },

                                    // Default enabled state
                                    new int[] { }
                            },
                            new int[] {
                                    // Disabled state
                                    ColorUtils.setAlphaComponent(
                                            colorScheme.getOnSurface(),
                                            (int) (ResourcesCompat.getFloat(resources, R.dimen.material_emphasis_disabled) * 255)
                                    ),

                                    // Checkable and unchecked state
                                    colorScheme.getOnSurfaceVariant(),

                                    // Default enabled state
                                    colorScheme.getPrimary()
                            }
                    )
            );
        } else {
            // Restore path: each list goes back through the same setter it was read from, so a
            // snapshot from captureTints returns the button to the look it had when captured.
            if(themeButtonTintState != null) {
                button.setTextColor(themeButtonTintState.textColors);
                button.setBackgroundTintList(themeButtonTintState.backgroundTint);
                button.setStrokeColor(themeButtonTintState.strokeColor);
                button.setRippleColor(themeButtonTintState.rippleColor);
                button.setIconTint(themeButtonTintState.iconTint);
            }
        }
    }
}
