/*
 * Draws a slider whose highlighted track runs from a settable mid value to the thumb, not from the
 * start of the range. onDraw first lets Slider draw everything with the active tint swapped for
 * the inactive one. It then draws one active segment on top, from the normalized mid value to the
 * thumb's end of the active range. The private Slider members this needs are looked up once in the
 * constructor; if any lookup fails, reflectionReady stays false and the view draws as a plain
 * Slider.
 */
package com.dalrato.norviren.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

import app.ui.tint.SliderTints;

import com.google.android.material.slider.Slider;

import java.lang.reflect.AccessibleObject;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * A {@link Slider} whose active track is drawn only between a mid value and the thumb,
 * while the rest of the track uses the inactive color.
 *
 * The base slider's track internals are reached through reflection.
 */
public final class Slider2 extends Slider {
    /**
     * Value in the slider's range where the highlighted segment starts; when it equals valueFrom,
     * onDraw falls back to the plain Slider drawing.
     */
    public float midValue;
    public Method trackCenterMethod, activeRangeMethod, normalizeValueMethod;
    public Field activeTrackPaintField;
    /**
     * True only after all four members were found and made accessible.
     */
    public boolean reflectionReady;

    public Slider2(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        try {
            trackCenterMethod = SliderTints.getBaseClass().getDeclaredMethod("calculateTrackCenter");
            activeRangeMethod = SliderTints.getBaseClass().getDeclaredMethod("getActiveRange");
            normalizeValueMethod = SliderTints.getNormalizeValueMethod();
            activeTrackPaintField = SliderTints.getBaseClass().getDeclaredField("activeTrackPaint");
        } catch (final NoSuchMethodException | NoSuchFieldException | ClassNotFoundException e) {
            reflectionReady = false;
            return;
        }
        for (final AccessibleObject o : new AccessibleObject[] {trackCenterMethod, activeRangeMethod, activeTrackPaintField, normalizeValueMethod}) {
            o.setAccessible(true);
        }
        reflectionReady = true;
    }

    @SuppressWarnings("unused")
    public float getMidValue() {
        return midValue;
    }

    /**
     * Redraws only on a real change; postInvalidate also allows the call from a thread other than
     * the UI thread.
     */
    public void setValueMid(final float value) {
        if (midValue != value) {
            midValue = value;
            postInvalidate();
        }
    }

    @Override
    public final void onDraw(final Canvas canvas) {
        if (reflectionReady && getValueFrom() != midValue) {
            final ColorStateList activeTrackTint = getTrackActiveTintList();
            try {
                // Inactive color draw
                setTrackActiveTintList(getTrackInactiveTintList());
                super.onDraw(canvas);
            } finally {
                // Restore tint
                setTrackActiveTintList(activeTrackTint);
            }
            if (getValue() != midValue) {
                // Only draw mid track when moved off
                try {
                    // calculateTrackCenter gives the vertical position of the track line.
                    // Reflection failures mean the cached members do not fit this Slider, so they
                    // are rethrown as IllegalStateException rather than skipped.
                    final int trackCenter = (int) trackCenterMethod.invoke(this);
                    drawActiveTrack(canvas, getTrackWidth(), trackCenter);
                } catch (NullPointerException | IllegalAccessException | IllegalArgumentException | InvocationTargetException e) {
                    throw new IllegalStateException(e);
                }
            }
        } else {
            super.onDraw(canvas);
        }
    }

    private void drawActiveTrack(final Canvas canvas, final int trackWidth, final int trackCenter) throws IllegalAccessException, InvocationTargetException {
        // Only the start of the active range is replaced, with the mid value normalized to the
        // same fraction scale. Example: range -10..10, midValue 0 and thumb at 5 give start 0.5
        // and end 0.75; with a 400 px track and 20 px padding, the line runs from x=220 to x=320.
        final float[] activeRange = (float[]) activeRangeMethod.invoke(this);
        activeRange[0] = (float) normalizeValueMethod.invoke(this, midValue);
        final float in = getTrackSidePadding();

        final float right = in + activeRange[1] * trackWidth;
        final float left = in + activeRange[0] * trackWidth;

        final Paint activeTrackPaint = (Paint)activeTrackPaintField.get(this);
        // A null paint skips the segment without failing the draw; a thumb below midValue gives
        // right less than left, and drawLine still draws between the two ends.
        if (activeTrackPaint != null) {
            canvas.drawLine(left, trackCenter, right, trackCenter, activeTrackPaint);
        }
    }
}
