package colormath;

/**
 * The CAM16 constants the viewing conditions are built from: the D65 white point, the matrix
 * from XYZ to CAM16 RGB, and the luminance of a mid-grey (L* 50) background.
 */
public final class ColorConstants {
	public static final float[] WHITE_POINT = {95.047f, 100.0f, 108.883f};

	public static final float[][] XYZ_TO_RGB = {
			{0.401288f, 0.650173f, -0.051461f},
			{-0.250268f, 1.204414f, 0.045854f},
			{-0.002079f, 0.048952f, 0.953127f}
	};

	private ColorConstants() {
	}

	/**
	 * Y (0..100) of a background at L* 50.
	 */
	public static float backgroundLuminance() {
		final float lStar = 50.0f;
		final float f = (lStar + 16.0f) / 116.0f;
		return lStar > 8.0f ? f * f * f * 100.0f : lStar / 903.2963f * 100.0f;
	}
}
