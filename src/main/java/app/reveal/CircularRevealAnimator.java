package app.reveal;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.View;
import android.view.ViewAnimationUtils;

import app.reveal.d_2;

public final class CircularRevealAnimator {

    /**
     * Plays the reveal-info property animation and the platform circular reveal together, with the
     * same center and end radius.
     */
    public static AnimatorSet createAnimatorSet(final d_2 widget, final float centerX,
                                                final float centerY, final float radius) {
        final Animator revealAnimator = ObjectAnimator.ofObject(widget, d_2.b.a, d_2.a_2.b,
                new d_2.d_3(centerX, centerY, radius));

        // The start radius comes from the widget's current reveal info. It must be set first.
        d_2.d_3 revealInfo = widget.getRevealInfo();
        if (revealInfo == null) {
            throw new IllegalStateException("Caller must set a non-null RevealInfo before calling this.");
        }
        // Truncates the center coordinates toward zero, so 10.7 becomes 10.
        Animator circularRevealAnimator = ViewAnimationUtils.createCircularReveal((View) widget,
                (int) centerX, (int) centerY,
                revealInfo.c, radius);

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(revealAnimator, circularRevealAnimator);

        return animatorSet;
    }
}
