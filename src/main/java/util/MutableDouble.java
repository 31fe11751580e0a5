package util;

/**
 * A double that starts unset (NaN).
 */
public final class MutableDouble {
	public double value = Double.NaN;
}
