/*
 * Switch preference that keeps all of SwitchPreferenceCompat's behavior and only replaces its
 * widget layout with preference_widget_material_switch. Each of the four constructors calls the
 * matching super constructor first and then sets the layout, so the replacement applies whichever
 * constructor inflation or code uses.
 */
package com.dalrato.material.preference;

import android.content.Context;
import android.util.AttributeSet;

import androidx.preference.SwitchPreferenceCompat;

/**
 * A {@link SwitchPreferenceCompat} that uses a Material switch widget layout.
 */
public class MaterialSwitchPreferenceCompat extends SwitchPreferenceCompat {
    public MaterialSwitchPreferenceCompat(final Context context, final AttributeSet attrs,
                                          final int defStyleAttr, final int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        // Set after super so it replaces any widget layout the superclass constructor took from
        // attributes or the style.
        setWidgetLayoutResource(com.dalrato.norviren.R.layout.preference_widget_material_switch);
    }

    public MaterialSwitchPreferenceCompat(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setWidgetLayoutResource(com.dalrato.norviren.R.layout.preference_widget_material_switch);
    }

    public MaterialSwitchPreferenceCompat(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        setWidgetLayoutResource(com.dalrato.norviren.R.layout.preference_widget_material_switch);
    }

    public MaterialSwitchPreferenceCompat(final Context context) {
        super(context);
        setWidgetLayoutResource(com.dalrato.norviren.R.layout.preference_widget_material_switch);

    }
}
