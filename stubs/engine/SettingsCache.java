// Stands in for the measurement library's cache of Google services settings (a Gservices-style
// content provider): values by key, cleared when the provider reports a change (invalidated),
// with a version that tells a stale query result from a current one.
package engine;

import android.net.Uri;

import java.util.HashMap;
import java.util.concurrent.atomic.AtomicBoolean;

public final class SettingsCache {
	public static final Uri contentUri = Uri.parse("content://com.google.android.gsf.gservices");
	public static final String[] prefixes = {"measurement."};
	public static final AtomicBoolean invalidated = new AtomicBoolean();
	public static final HashMap<String, Boolean> booleanCache = new HashMap<>();
	public static final HashMap<String, Integer> intCache = new HashMap<>();
	public static final HashMap<String, Long> longCache = new HashMap<>();
	public static final HashMap<String, Float> floatCache = new HashMap<>();
	public static HashMap<String, String> cache;
	public static Object version;

	private SettingsCache() {
	}

	/** Caches the value only if no change came in since the query started (same version). */
	public static void cacheValue(Object queryVersion, String key, String value) {
		synchronized (SettingsCache.class) {
			if (queryVersion == version && cache != null) {
				cache.put(key, value);
			}
		}
	}
}
