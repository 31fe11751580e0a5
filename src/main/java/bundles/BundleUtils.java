package bundles;

import android.os.Bundle;

import java.util.Arrays;
import java.util.Objects;
import java.util.Optional;

/**
 * Bundle reads and comparisons shared by the app.
 */
public final class BundleUtils {

	private BundleUtils() {
	}

	/**
	 * Empty when there is no bundle or the key is not in it.
	 */
	public static Optional<Boolean> getOptionalBoolean(Bundle bundle, String key) {
		return bundle != null && bundle.containsKey(key) ? Optional.of(bundle.getBoolean(key)) : Optional.empty();
	}

	public static Optional<Boolean> optBoolean(Bundle bundle, String key) {
		return getOptionalBoolean(bundle, key);
	}

	public static Object readValue(Bundle bundle, String key) {
		return bundle.get(key);
	}

	/**
	 * Same keys and equal values; nested bundles and arrays are compared by content.
	 */
	public static boolean areEqual(Bundle a, Bundle b) {
		if (a == b) {
			return true;
		}
		if (a == null || b == null || a.size() != b.size() || !a.keySet().equals(b.keySet())) {
			return false;
		}
		for (String key : a.keySet()) {
			if (!valuesEqual(a.get(key), b.get(key))) {
				return false;
			}
		}
		return true;
	}

	private static boolean valuesEqual(Object x, Object y) {
		if (x instanceof Bundle && y instanceof Bundle) {
			return areEqual((Bundle) x, (Bundle) y);
		}
		if (x != null && y != null && x.getClass().isArray() && x.getClass() == y.getClass()) {
			return Arrays.deepEquals(new Object[] { x }, new Object[] { y });
		}
		return Objects.equals(x, y);
	}
}
