/*
 * Matches map entries whose key is a string resource id that resolves, in the fragment, to the key
 * given at construction.
 */
package app.callbacks2;

import com.dalrato.norviren.fragment.SettingsPreferenceFragment;

import java.util.Map;
import java.util.function.Predicate;

public final class PreferenceKeyPredicate implements Predicate {
	public final SettingsPreferenceFragment fragment;
	public final String key;

	public PreferenceKeyPredicate(SettingsPreferenceFragment fragment, String key) {
		this.fragment = fragment;
		this.key = key;
	}

	@Override
	public final boolean test(Object o) {
		Map.Entry entry = (Map.Entry) o;
		// A null entry key fails on unboxing, and an unknown id makes getString throw.
		return fragment.getString((Integer) entry.getKey()).equals(key);
	}
}
