package app.compat2;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

import com.google.android.material.transformation.ExpandableTransformationBehavior;

/**
 * Animator listener adapter prepared for {@link ExpandableTransformationBehavior} animations.
 */
public final class ExpandableAnimatorListener extends AnimatorListenerAdapter {
    public final ExpandableTransformationBehavior behavior;

    public ExpandableAnimatorListener(ExpandableTransformationBehavior behavior) {
        this.behavior = behavior;
    }

    /**
     * Runs on cancel as well as on normal completion, so the behavior never keeps a stopped
     * animation.
     */
    @Override
    public final void onAnimationEnd(Animator animation) {
        behavior.currentAnimation = null;
    }
}
