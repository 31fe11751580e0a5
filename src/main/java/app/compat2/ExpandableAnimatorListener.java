package app.compat2;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

import com.google.android.material.transformation.ExpandableTransformationBehavior;

import java.lang.reflect.Field;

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
        // The field is private to the library, so it is cleared through reflection.
        try {
            final Field field = ExpandableTransformationBehavior.class.getDeclaredField("currentAnimation");
            field.setAccessible(true);
            field.set(behavior, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
