// Stands in for com.google.firebase.crashlytics.FirebaseCrashlytics. The collection flag is kept
// in the app's private preferences (off until the app turns it on). Recorded exceptions and log
// messages are kept as unsent reports and written to the Android log; there is no server to send
// them to.
package com.google.firebase.crashlytics;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import appcore.CoreApp;

import java.util.ArrayList;
import java.util.List;

public final class FirebaseCrashlytics {
	private static final String TAG = "FirebaseCrashlytics";
	private static final String PREFERENCES = "com.google.firebase.crashlytics";
	private static final String COLLECTION_ENABLED_KEY = "firebase_crashlytics_collection_enabled";
	private static FirebaseCrashlytics instance;

	private final SharedPreferences preferences;
	private final List<Throwable> unsentExceptions = new ArrayList<>();
	private final List<String> logs = new ArrayList<>();

	private FirebaseCrashlytics(Context context) {
		preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
	}

	public static synchronized FirebaseCrashlytics getInstance() {
		if (instance == null) {
			instance = new FirebaseCrashlytics(CoreApp.getInstance().getApplicationContext());
		}
		return instance;
	}

	public void setCrashlyticsCollectionEnabled(boolean enabled) {
		preferences.edit().putBoolean(COLLECTION_ENABLED_KEY, enabled).apply();
	}

	public boolean isCrashlyticsCollectionEnabled() {
		return preferences.getBoolean(COLLECTION_ENABLED_KEY, false);
	}

	public void recordException(Throwable throwable) {
		if (throwable == null) {
			Log.w(TAG, "A null value was passed to recordException. Ignoring.");
			return;
		}
		synchronized (this) {
			unsentExceptions.add(throwable);
		}
		Log.w(TAG, "Recorded exception", throwable);
	}

	public void log(String message) {
		synchronized (this) {
			logs.add(message);
		}
		Log.d(TAG, message);
	}

	public synchronized void deleteUnsentReports() {
		unsentExceptions.clear();
		logs.clear();
	}

	/** The exceptions recorded and not deleted. */
	public synchronized List<Throwable> getUnsentExceptions() {
		return new ArrayList<>(unsentExceptions);
	}
}
