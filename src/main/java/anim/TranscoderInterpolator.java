package anim;

import android.animation.TimeInterpolator;

/**
 * Eases the recording indicator's pulse in and out (a half cosine wave).
 */
public final class TranscoderInterpolator implements TimeInterpolator {
	@Override
	public float getInterpolation(float input) {
		return (float) (Math.cos((input + 1.0) * Math.PI) / 2.0 + 0.5);
	}
}
