package util;

import android.content.SharedPreferences;

import com.google.android.material.slider.Slider;

import java.util.Optional;

import app.callbacks.ClassFilterPredicate;
import app.callbacks.TaskConsumer;
import app.callbacks2.MediaPropertyFunction;
import app.prefs.PreferenceStore;

/**
 * The Optional steps R8 pulled out of their call sites. Each step names its kind, which picks the
 * case of the dispatch class that does the work: a consumer step runs TaskConsumer(kind) on the
 * value if present, a mapping step maps through MediaPropertyFunction(kind), and a type step keeps
 * the value only if it is an instance of the class (ClassFilterPredicate(class, kind)).
 */
public final class OptionalHelper {

	private OptionalHelper() {
	}

	// Consumer steps: TaskConsumer(kind) on the value, when present.

	public static void ifPresent(int kind, Optional optional) {
		optional.ifPresent(new TaskConsumer(kind));
	}

	public static void accept(int kind, Optional optional) {
		ifPresent(kind, optional);
	}

	public static void applyAction(int kind, Optional optional) {
		ifPresent(kind, optional);
	}

	public static void dispatchAction(int kind, Optional optional) {
		ifPresent(kind, optional);
	}

	public static void handle(int kind, Optional optional) {
		ifPresent(kind, optional);
	}

	public static void process(int kind, Optional optional) {
		ifPresent(kind, optional);
	}

	public static void runIfPresent(int kind, Optional optional) {
		ifPresent(kind, optional);
	}

	// Mapping steps: MediaPropertyFunction(kind) on the value.

	public static Optional trace(int kind, Optional optional) {
		return optional.map(new MediaPropertyFunction(kind));
	}

	public static Optional map(int kind, Optional optional) {
		return trace(kind, optional);
	}

	public static Optional select(int kind, Optional optional) {
		return trace(kind, optional);
	}

	// Type steps: keeps the value only if it is an instance of type.

	public static Optional filterInstance(Class type, int kind, Optional optional) {
		return optional.filter(new ClassFilterPredicate(type, kind));
	}

	public static Optional filterType(Class type, int kind, Optional optional) {
		return filterInstance(type, kind, optional);
	}

	public static Optional filterByType(Class type, int kind, Optional optional) {
		return filterInstance(type, kind, optional);
	}

	public static Optional ofType(Class type, int kind, Optional optional) {
		return filterInstance(type, kind, optional);
	}

	public static Optional resolve(Class type, int kind, Optional optional) {
		return filterInstance(type, kind, optional);
	}

	public static Optional castTo(Class type, int kind, Optional optional) {
		return filterInstance(type, kind, optional);
	}

	public static Optional castOptional(Class type, int kind, Optional optional) {
		return filterInstance(type, kind, optional);
	}

	public static Optional mapInstance(Class type, int kind, Optional optional) {
		return filterInstance(type, kind, optional);
	}

	// Bridges of listener interfaces.

	/**
	 * The untyped onValueChange bridge of a Slider listener.
	 */
	public static void forwardValueChange(Slider.OnChangeListener listener, Object slider, float value, boolean fromUser) {
		listener.onValueChange((Slider) slider, value, fromUser);
	}

	/**
	 * A null key means the preferences were cleared: the listener refreshes. A key of a
	 * PreferenceKey goes to onPreferenceChanged; other keys are not the app's and are ignored.
	 */
	public static void dispatchChange(PreferenceStore.PreferenceChangeListener listener, SharedPreferences preferences, String key) {
		if (key == null) {
			listener.onRefresh();
			return;
		}
		for (PreferenceStore.PreferenceKey preferenceKey : PreferenceStore.PreferenceKey.values()) {
			if (preferenceKey.keyName.equals(key)) {
				listener.onPreferenceChanged(preferences, preferenceKey);
				return;
			}
		}
	}

	public static void dispatchPreferenceChanged(PreferenceStore.PreferenceChangeListener listener, SharedPreferences preferences, String key) {
		dispatchChange(listener, preferences, key);
	}

	public static void dispatchPreferenceChange(PreferenceStore.PreferenceChangeListener listener, SharedPreferences preferences, String key) {
		dispatchChange(listener, preferences, key);
	}

	public static String concat(String first, String second, String third) {
		return first + second + third;
	}

	public static String appendAll(StringBuilder builder, Object value, String suffix) {
		return builder.append(value).append(suffix).toString();
	}
}
