/*
 * Styles a Material Slider from a color scheme and keeps its value inside its range. captureTints
 * snapshots seven color lists into a SliderTintState. applyTints either builds new lists from the
 * scheme or, with a null scheme, writes a snapshot back, so the snapshot must be taken before the
 * first styled apply to hold the theme colors. clampValue and setClampedValue keep the value
 * within valueFrom and valueTo. getBaseClass and getNormalizeValueMethod use reflection to reach
 * Slider's direct superclass and look up a normalizeValue(float) method declared there.
 */
package app.ui.tint;

import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Color;

import androidx.core.content.res.ResourcesCompat;
import androidx.core.graphics.ColorUtils;

import com.dalrato.norviren.R;
import com.google.android.material.slider.Slider;

import java.lang.reflect.Method;

import com.google.android.material.color.utilities.Scheme;

public final class SliderTints {

    /**
     * Seven lists captured from a slider and written back one per setter on restore; references
     * are kept as given.
     */
    public static final class SliderTintState {

        public final ColorStateList trackActiveTint;

        public final ColorStateList trackInactiveTint;

        public final ColorStateList thumbTint;

        public final ColorStateList haloTint;

        public final ColorStateList thumbStrokeColor;

        public final ColorStateList tickActiveTint;

        public final ColorStateList tickInactiveTint;

        public SliderTintState(
                ColorStateList trackActiveTint,
                ColorStateList trackInactiveTint,
                ColorStateList thumbTint,
                ColorStateList haloTint,
                ColorStateList thumbStrokeColor,
                ColorStateList tickActiveTint,
                ColorStateList tickInactiveTint
        ) {
            this.trackActiveTint = trackActiveTint;
            this.trackInactiveTint = trackInactiveTint;
            this.thumbTint = thumbTint;
            this.haloTint = haloTint;
            this.thumbStrokeColor = thumbStrokeColor;
            this.tickActiveTint = tickActiveTint;
            this.tickInactiveTint = tickInactiveTint;
        }
    }

    /**
     * Class.getSuperclass returns null only for Object, interfaces, primitives and void, so for
     * Slider it is non-null in practice; the check still turns a null into a checked
     * ClassNotFoundException for callers.
     */
    public static Class<? super Slider> getBaseClass()
            throws ClassNotFoundException {
        Class<? super Slider> baseCls = Slider.class.getSuperclass();

        if(baseCls == null) {
            throw new ClassNotFoundException();
        }
        return baseCls;
    }

    /**
     * Reads the slider's lists at call time; if a scheme has already been applied, the snapshot
     * holds those scheme colors rather than the theme's.
     */
    public static SliderTintState captureTints(Slider slider) {
        return new SliderTintState(
                slider.getTrackActiveTintList(),
                slider.getTrackInactiveTintList(),
                slider.getThumbTintList(),
                slider.getHaloTintList(),
                slider.getThumbStrokeColor(),
                slider.getTickActiveTintList(),
                slider.getTickInactiveTintList()
        );
    }

    /**
     * A non-null scheme takes precedence; a null scheme restores the snapshot, and with both null
     * the slider is unchanged. Literal fractions are scaled by 255 and truncated: 0.24 gives alpha
     * 61, 0.54 gives 137 and 0.12 gives 30.
     */
    public static void applyTints(Slider slider, Scheme colorScheme, SliderTintState sliderTintState) {
        if(colorScheme != null) {
            Resources resources = slider.getResources();
            // Enabled is listed first, and the empty set catches every other state, which for a
            // two-entry list like this one means disabled.
            slider.setTrackActiveTintList(
                    new ColorStateList(
                            new int[][] {
                                    // Enabled state
                                    new int[] { android.R.attr.state_enabled },

                                    // Default disabled state
                                    new int[] { }
                            },
                            new int[] {
                                    // Enabled state
                                    colorScheme.getPrimary(),

                                    // Default disabled state
                                    ColorUtils.setAlphaComponent(
                                            colorScheme.getOnSurface(),
                                            (int) (ResourcesCompat.getFloat(resources, R.dimen.m3_comp_slider_disabled_active_track_opacity) * 255)
                                    )
                            }
                    )
            );
            slider.setTrackInactiveTintList(
                    new ColorStateList(
                            new int[][] {
                                    // Enabled state
                                    new int[] { android.R.attr.state_enabled },

                                    // Default disabled state
                                    new int[] { }
                            },
                            new int[] {
                                    // Enabled state
                                    colorScheme.getSurfaceVariant(),

                                    // Default disabled state
                                    ColorUtils.setAlphaComponent(
                                            colorScheme.getOnSurface(),
                                            (int) (ResourcesCompat.getFloat(resources, R.dimen.m3_comp_slider_disabled_inactive_track_opacity) * 255)
                                    )
                            }
                    )
            );
            // Here the disabled entry is tested first and the empty set serves any enabled slider;
            // for a two-way split on one state, either order gives the same colors.
            slider.setThumbTintList(
                    new ColorStateList(
                            new int[][] {
                                    // Disabled state
                                    new int[] { -android.R.attr.state_enabled },

                                    // Enabled state
                                    new int[] { }
                            },
                            new int[] {
                                    // Disabled state
                                    ColorUtils.setAlphaComponent(
                                            colorScheme.getOnSurface(),
                                            (int) (ResourcesCompat.getFloat(resources, R.dimen.m3_comp_slider_disabled_handle_opacity) * 255)
                                    ),

                                    // Enabled state
                                    colorScheme.getPrimary()
                            }
                    )
            );
            // The halo is primary at alpha 61 while enabled and fully transparent when disabled.
            slider.setHaloTintList(
                    new ColorStateList(
                            new int[][] {
                                    // Enabled state
                                    new int[] { android.R.attr.state_enabled },

                                    // Default state
                                    new int[] { }
                            },
                            new int[] {
                                    // Enabled state
                                    ColorUtils.setAlphaComponent(colorScheme.getPrimary(), (int) (0.24f * 255)),

                                    // Default state
                                    Color.TRANSPARENT
                            }
                    )
            );
            // Active ticks stay on-primary in both states, with only the alpha dropping from 137
            // to 30 when disabled; the inactive ticks below also change base color, from primary
            // to on-surface.
            slider.setTickActiveTintList(
                    new ColorStateList(
                            new int[][] {
                                    // Enabled state
                                    new int[] { android.R.attr.state_enabled },

                                    // Default state
                                    new int[] { }
                            },
                            new int[] {
                                    // Enabled state
                                    ColorUtils.setAlphaComponent(colorScheme.getOnPrimary(), (int) (0.54f * 255)),

                                    // Default state
                                    ColorUtils.setAlphaComponent(colorScheme.getOnPrimary(), (int) (0.12f * 255))
                            }
                    )
            );
            slider.setTickInactiveTintList(
                    new ColorStateList(
                            new int[][] {
                                    // Enabled state
                                    new int[] { android.R.attr.state_enabled },

                                    // Default state
                                    new int[] { }
                            },
                            new int[] {
                                    // Enabled state
                                    ColorUtils.setAlphaComponent(colorScheme.getPrimary(), (int) (0.54f * 255)),

                                    // Default state
                                    ColorUtils.setAlphaComponent(colorScheme.getOnSurface(), (int) (0.12f * 255))
                            }
                    )
            );
        } else {
            // Restores all seven captured lists, the thumb stroke color included.
            if(sliderTintState != null) {
                slider.setTrackActiveTintList(sliderTintState.trackActiveTint);
                slider.setTrackInactiveTintList(sliderTintState.trackInactiveTint);
                slider.setThumbTintList(sliderTintState.thumbTint);
                slider.setHaloTintList(sliderTintState.haloTint);
                slider.setThumbStrokeColor(sliderTintState.thumbStrokeColor);
                slider.setTickActiveTintList(sliderTintState.tickActiveTint);
                slider.setTickInactiveTintList(sliderTintState.tickInactiveTint);
            }
        }
    }

    /**
     * Reads valueTo only when the value is not already below valueFrom, and calls setValue only
     * when the value is out of range. With range 0 to 10, -2 becomes 0, 12 becomes 10, and 5 is
     * left untouched with no setValue call.
     */
    public static void clampValue(Slider slider) {
        float value = slider.getValue();
        float valueFrom = slider.getValueFrom();

        if(value < valueFrom) {
            slider.setValue(valueFrom);
            return;
        }

        float valueTo = slider.getValueTo();

        if(value > valueTo) {
            slider.setValue(valueTo);
        }
    }

    /**
     * Applies max with valueFrom first, then min with valueTo: with range 0 to 10, 15 becomes
     * min(10, 15) = 10 and -3 becomes min(10, 0) = 0. Unlike clampValue, it always calls setValue.
     */
    public static void setClampedValue(Slider slider, float value) {
        slider.setValue(Math.min(slider.getValueTo(), Math.max(slider.getValueFrom(), value)));
    }

    /**
     * getDeclaredMethod searches only methods declared in that superclass itself, not inherited
     * ones, and throws NoSuchMethodException when none takes a single float. A non-public result
     * needs setAccessible(true) before invoke.
     */
    public static Method getNormalizeValueMethod()
            throws ClassNotFoundException, NoSuchMethodException {
        return getBaseClass().getDeclaredMethod("normalizeValue", float.class);
    }
}
