/*
 * Holds a progress value and two boolean flags read from MotionHelper layout attributes, as a
 * ConstraintHelper that implements Animatable so its progress can be set and read. init reads the
 * flags once from the inflation attributes. setProgress stores the value, then either resolves the
 * helper's referenced ids to views in the parent ConstraintLayout or walks the parent's children
 * when no ids are referenced.
 */
package app.motion;

import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import androidx.constraintlayout.motion.widget.Animatable;
import androidx.constraintlayout.widget.ConstraintHelper;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.dalrato.norviren.R;

public final class MotionProgressHelper extends ConstraintHelper implements Animatable {
    public float progress;
    public boolean inverted, interactive;
    public View[] mappedViews;

    protected MotionProgressHelper() {
        super(null);
    }

    public final void onTransitionStart() {}

    public final void onTransitionEnd() {}

    public float getProgress() {
        return progress;
    }

    @Override
    public final void init(final AttributeSet attrs) {
        super.init(attrs);
        if (attrs != null) {
            final TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.MotionHelper);

            // getIndex returns positions within the MotionHelper styleable array, not attribute
            // ids, so attr is compared with those positions. Attributes absent from the layout are
            // not listed, so the fields keep their defaults.
            final int N = a.getIndexCount();
            for (int i = 0; i < N; i++) {
                int attr = a.getIndex(i);
                if (attr == 1) {
                    inverted = a.getBoolean(attr, inverted);
                } else if (attr == 0) {
                    interactive = a.getBoolean(attr, interactive);
                }
            }
            // Returns the TypedArray to the shared pool, so it must not be read after this line.
            a.recycle();
        }
    }

    public void setProgress(final float progress) {
        this.progress = progress;

        // mCount is the number of ids the helper references, and getViews returns one view per
        // referenced id, so indices below mCount are within mappedViews.
        if (mCount > 0) {
            // Resolve the referenced ids to their views in the parent layout
            final ConstraintLayout mParent = (ConstraintLayout) getParent();
            mappedViews = getViews(mParent);
            for (int i = 0; i < mCount; i++) {
                final View view = mappedViews[i];
            }
        } else {
            // getParent is cast without a check, so the helper must already be attached to a
            // ViewGroup when this runs.
            final ViewGroup group = (ViewGroup) getParent();
            final int count = group.getChildCount();
            for (int i = 0; i < count; i++) {
                final View view = group.getChildAt(i);
                if (view instanceof MotionProgressHelper) {
                }
            }
        }
    }
}
