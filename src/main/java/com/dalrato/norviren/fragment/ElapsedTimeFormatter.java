/*
 * Turns a slider value, read as seconds, into an elapsed-time label, reusing one StringBuilder per
 * instance across calls.
 */
package com.dalrato.norviren.fragment;

import android.text.format.DateUtils;

import com.google.android.material.slider.LabelFormatter;

public final class ElapsedTimeFormatter implements LabelFormatter {
    public final StringBuilder builder = new StringBuilder(16);

    public ElapsedTimeFormatter() {
    }

    @Override // formatting.FloatLabelFormatter
    public final String getFormattedValue(float f) {
        // The cast drops the fraction: 75.9 becomes 75 and is shown as "01:15".
        return DateUtils.formatElapsedTime(this.builder, (long) f);
    }
}
