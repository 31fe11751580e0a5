// Stands in for the measurement client behind com.google.firebase.analytics.FirebaseAnalytics
// (its field a). The collection flag is kept in the app's private preferences (off until the app
// turns it on). While it is on, logged events are kept and written to the Android log; there is no
// server to send them to. b(..) logs an event; submit and execute run setting and reset calls.
package measurement;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.util.Pair;

import java.util.ArrayList;
import java.util.List;

public final class MeasurementClient {
	private static final String TAG = "FA";
	private static final String COLLECTION_ENABLED_KEY = "measurement_enabled";

	private final SharedPreferences preferences;
	private final List<Pair<String, Bundle>> events = new ArrayList<>();

	public MeasurementClient(Context context) {
		preferences = context.getSharedPreferences("com.google.android.gms.measurement.prefs", Context.MODE_PRIVATE);
	}

	/** Logs the event with its origin; ignored while collection is off. */
	public void b(String origin, String name, Bundle params, boolean interceptable) {
		if (!isCollectionEnabled()) {
			return;
		}
		synchronized (this) {
			events.add(Pair.create(name, params == null ? null : new Bundle(params)));
		}
		Log.d(TAG, "Logging event (origin " + (origin == null ? "app" : origin) + "): " + name + ", " + params);
	}

	public void submit(Runnable call) {
		call.run();
	}

	public void execute(Runnable call) {
		call.run();
	}

	void setCollectionEnabled(boolean enabled) {
		preferences.edit().putBoolean(COLLECTION_ENABLED_KEY, enabled).apply();
	}

	public boolean isCollectionEnabled() {
		return preferences.getBoolean(COLLECTION_ENABLED_KEY, false);
	}

	synchronized void resetData() {
		events.clear();
	}

	/** The events logged since the last reset, oldest first. */
	public synchronized List<Pair<String, Bundle>> getLoggedEvents() {
		return new ArrayList<>(events);
	}
}
