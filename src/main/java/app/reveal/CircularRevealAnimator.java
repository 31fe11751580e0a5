/*
 * Builds an AnimatorSet that animates a CircularRevealWidget's reveal info and a platform
 * circular-reveal clip on the same view together. Both animations target the given center and
 * radius.
 */
package app.reveal;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.View;
import android.view.ViewAnimationUtils;

import com.google.android.material.circularreveal.CircularRevealWidget;

public final class CircularRevealAnimator {

    public static AnimatorSet createAnimatorSet(final CircularRevealWidget widget, final float centerX,
                                                final float centerY, final float radius) {
        // With only one value given, ObjectAnimator animates from the property's current reveal
        // info to this target.
        final Animator revealAnimator = ObjectAnimator.ofObject(widget, CircularRevealWidget.CircularRevealProperty.CIRCULAR_REVEAL, CircularRevealWidget.CircularRevealEvaluator.CIRCULAR_REVEAL,
                new CircularRevealWidget.RevealInfo(centerX, centerY, radius));

        // The widget's current radius supplies the start radius of the clip, so a widget without
        // reveal info is rejected.
        CircularRevealWidget.RevealInfo revealInfo = widget.getRevealInfo();
        if (revealInfo == null) {
            throw new IllegalStateException("Caller must set a non-null RevealInfo before calling this.");
        }
        // The widget must also be a View. The center is truncated to int, so 10.7 becomes 10.
        Animator circularRevealAnimator = ViewAnimationUtils.createCircularReveal((View) widget,
                (int) centerX, (int) centerY,
                revealInfo.radius, radius);

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(revealAnimator, circularRevealAnimator);

        return animatorSet;
    }
}
