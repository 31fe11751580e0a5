/*
 * Static forwarding methods. Each passes its arguments unchanged to ResourceGate or OptionalHelper
 * and returns whatever that call returns, adding no logic of its own. The private constructor
 * keeps the class from being instantiated.
 */
package app.util;

import android.content.SharedPreferences;

import java.util.Optional;

import app.prefs.PreferenceStore;
import gate.ResourceGate;
import util.OptionalHelper;

/**
 * The service's message types, and the OptionalHelper steps the service names here.
 */
public final class ServiceUtils {

	/** The service handler's message types, 0 to 21. */
	public static final int MESSAGE_TYPE_COUNT = 22;

	private ServiceUtils() {
	}

	public static int[] messageTypes() {
		// Asks ResourceGate for MESSAGE_TYPE_COUNT values, that is 22, one for each type from 0 to
		// 21.
		return ResourceGate.values(MESSAGE_TYPE_COUNT);
	}

	public static void ifPresent(int kind, Optional optional) {
		// The kind is passed through as is; what each kind does is decided inside OptionalHelper.
		OptionalHelper.ifPresent(kind, optional);
	}

	public static Optional mapInstance(Class type, int kind, Optional optional) {
		return OptionalHelper.mapInstance(type, kind, optional);
	}

	public static void dispatchPreferenceChange(PreferenceStore.PreferenceChangeListener listener, SharedPreferences preferences, String key) {
		OptionalHelper.dispatchChange(listener, preferences, key);
	}

	public static String concat(String first, String second, String third) {
		return OptionalHelper.concat(first, second, third);
	}

	public static String appendAll(StringBuilder builder, Object value, String suffix) {
		return OptionalHelper.appendAll(builder, value, suffix);
	}
}
