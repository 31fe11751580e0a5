package app.motion;

import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import androidx.constraintlayout.widget.ConstraintLayout;

public final class MotionProgressHelper extends androidx.constraintlayout.widget.a_2 implements BundleKeys.MotionController {
    public float progress;
    public boolean inverted, interactive;
    public View[] mappedViews;

    protected MotionProgressHelper() {
        super(null);
    }

    @Override
    public final void onTransitionStart() {}

    @Override
    public final void onTransitionEnd() {}

    public float getProgress() {
        return progress;
    }

    @Override
    public final void i(final AttributeSet attrs) {
        super.i(attrs);
        if (attrs != null) {
            final TypedArray a = getContext().obtainStyledAttributes(attrs, styles.Styleables.MOTION_PROGRESS_HELPER);

            final int N = a.getIndexCount();
            for (int i = 0; i < N; i++) {
                int attr = a.getIndex(i);
                // getIndex returns a position in the styleable array, so 0 and 1 are positions,
                // not resource ids.
                if (attr == 1) {
                    inverted = a.getBoolean(attr, inverted);
                } else if (attr == 0) {
                    interactive = a.getBoolean(attr, interactive);
                }
            }
            // The TypedArray must not be used after recycle.
            a.recycle();
        }
    }

    public void setProgress(final float progress) {
        // Progress is stored before any view mapping, even when nothing is mapped.
        this.progress = progress;

        if (l > 0) {
            // Resolve the referenced ids to their views in the parent layout
            final ConstraintLayout mParent = (ConstraintLayout) getParent();
            final View views[] = q;
            // The array is reallocated only when null or of the wrong length. Otherwise it is
            // reused and its entries overwritten.
            if (views == null || views.length != l) {
                q = new View[l];
            }
            for (int i = 0; i < l; i++) {
                final int id = k[i];
                q[i] = mParent.k.get(id);
            }
            mappedViews = q;
            for (int i = 0; i < l; i++) {
                final View view = mappedViews[i];
            }
        } else {
            // Any ViewGroup parent is accepted here.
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
