/*
 * Runs on each animation frame: the animated color is stored in the activity's badgeTints under
 * the layer index and applied to the drawable. The stored tint therefore always matches the one
 * shown, so a later animation built by ActivityMapper starts from the current color.
 */
package app.callbacks;

import android.animation.ValueAnimator;
import android.graphics.drawable.Drawable;

import com.dalrato.norviren.activity.MainActivity;

public final class TintAnimationListener implements ValueAnimator.AnimatorUpdateListener {
    public final MainActivity activity;
    public final int index;
    public final Drawable drawable;

    public TintAnimationListener(final MainActivity activity, final int index, final Drawable drawable) {
        this.activity = activity;
        this.index = index;
        this.drawable = drawable;
    }

    @Override
    public final void onAnimationUpdate(final ValueAnimator valueAnimator) {
        final int color = (Integer) valueAnimator.getAnimatedValue();
        this.activity.badgeTints.put(this.index, color);
        this.drawable.setTint(color);
    }
}
