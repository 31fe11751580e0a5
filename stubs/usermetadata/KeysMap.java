// Stands in for Crashlytics' KeysMap: custom keys, at most maxEntries, values cut to maxLength.
package usermetadata;

import java.util.HashMap;
import java.util.Map;

/**
 * setKey returns true only when a key's stored value actually changes, and false for a new key
 * once the map is full.
 */
public final class KeysMap {
	private final Map<String, String> keys = new HashMap<>();
	private final int maxEntries;
	private final int maxLength;

	public KeysMap(int maxEntries, int maxLength) {
		this.maxEntries = maxEntries;
		this.maxLength = maxLength;
	}

	public synchronized Map<String, String> getKeys() {
		return new HashMap<>(keys);
	}

	public synchronized boolean setKey(String key, String value) {
		String trimmed = value == null ? "" : value.length() > maxLength ? value.substring(0, maxLength) : value;
		if (!keys.containsKey(key) && keys.size() >= maxEntries) {
			return false;
		}
		return !trimmed.equals(keys.put(key, trimmed));
	}
}
