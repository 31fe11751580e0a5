/*
 * Computes one fixed set of colour-appearance viewing parameters and keeps them in an immutable
 * holder exposed as DEFAULT. The static initializer takes the white point, the background
 * luminance and the XYZ-to-RGB matrix from ColorConstants, derives each value in turn, and passes
 * them to the constructor. The constructor only stores what it is given, so callers may also build
 * other sets directly.
 */
package color;

import colormath.ColorConstants;

public final class ViewingConditions
{
	public static final ViewingConditions DEFAULT;
	public final float n;
	public final float aw;
	public final float nbb;
	public final float ncb;
	public final float c;
	public final float nc;
	public final float[] rgbD;
	public final float fl;
	public final float flRoot;
	public final float z;

	static
	{
		final float[] whitePoint = ColorConstants.WHITE_POINT;
		final float adaptingLuminance = (float)(ColorConstants.backgroundLuminance() * 63.66197723675813D / 100.0D);
		final float[][] matrix = ColorConstants.XYZ_TO_RGB;
		// white point converted with the matrix
		final float rW = matrix[0][0] * whitePoint[0] + matrix[0][1] * whitePoint[1] + matrix[0][2] * whitePoint[2];
		final float gW = matrix[1][0] * whitePoint[0] + matrix[1][1] * whitePoint[1] + matrix[1][2] * whitePoint[2];
		final float bW = matrix[2][0] * whitePoint[0] + matrix[2][1] * whitePoint[1] + matrix[2][2] * whitePoint[2];
		final float surround = 1.0f;
		final float cOffset;
		final float cBase;
		// surround is fixed at 1.0, so this branch is always taken and c becomes 0.100000046 +
		// 0.59 = 0.69.
		if(surround >= 0.9)
		{
			cOffset = 0.100000046f;
			cBase = 0.59f;
		}
		else
		{
			cOffset = 0.12999998f;
			cBase = 0.525f;
		}
		final float c = cOffset + cBase;
		// degree of adaptation, clamped to [0, 1]
		float d = (1.0f - (float)Math.exp((-adaptingLuminance - 42.0f) / 92.0f) * 0.2777778f) * 1.0f;
		// The exponential term shrinks as adaptingLuminance grows, so brighter adaptation pushes d
		// toward 1.
		if((double)d > 1.0D)
		{
			d = 1.0f;
		}
		else if((double)d < 0.0D)
		{
			d = 0.0f;
		}
		// Each channel gain blends 100 divided by that channel's white response with 1, weighted
		// by d: at d = 1 the red gain is 100/rW, and at d = 0 every gain is 1.
		final float[] rgbD = {100.0f / rW * d + 1.0f - d, 100.0f / gW * d + 1.0f - d, 100.0f / bW * d + 1.0f - d};
		final float k = 1.0f / (5.0f * adaptingLuminance + 1.0f);
		final float k4 = k * k * k * k;
		final float k4F = 1.0f - k4;
		// k falls as adaptingLuminance rises, so k4 tends to 0 and fl is then dominated by the
		// cube-root term, while near zero luminance k4 is close to 1 and the linear term
		// dominates.
		final float fl = 0.1f * k4F * k4F * (float)Math.cbrt(adaptingLuminance * 5.0D) + k4 * adaptingLuminance;
		final float n = ColorConstants.backgroundLuminance() / whitePoint[1];
		final float z = (float)Math.sqrt(n) + 1.48f;
		final float nbb = 0.725f / (float)Math.pow(n, 0.2D);
		final float rA = (float)Math.pow(rgbD[0] * fl * rW / 100.0D, 0.42D);
		final float gA = (float)Math.pow(rgbD[1] * fl * gW / 100.0D, 0.42D);
		final float bA = (float)Math.pow(rgbD[2] * fl * bW / 100.0D, 0.42D);
		// achromatic response of the white point
		final float aw = (400.0f * bA / (bA + 27.13f) * 0.05f
			+ (rA * 400.0f / (rA + 27.13f) * 2.0f + gA * 400.0f / (gA + 27.13f))) * nbb;
		// nbb is passed for both nbb and ncb, nc is 1.0, and flRoot is precomputed as the fourth
		// root of fl.
		DEFAULT = new ViewingConditions(n, aw, nbb, nbb, c, 1.0f, rgbD, fl, (float)Math.pow(fl, 0.25D), z);
	}

	public ViewingConditions(
		float n,
		float aw,
		float nbb,
		float ncb,
		float c,
		float nc,
		float[] rgbD,
		float fl,
		float flRoot,
		float z)
	{
		this.n = n;
		this.aw = aw;
		this.nbb = nbb;
		this.ncb = ncb;
		this.c = c;
		this.nc = nc;
		// The array is stored by reference, so changing it after construction also changes this
		// instance.
		this.rgbD = rgbD;
		this.fl = fl;
		this.flRoot = flRoot;
		this.z = z;
	}
}
