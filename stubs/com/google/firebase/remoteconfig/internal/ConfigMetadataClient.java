// Stands in for Remote Config's internal ConfigMetadataClient: fetch settings and the outcome of
// the last fetch, kept in SharedPreferences a (the app's own code records successes there) under
// lock b. f() records a failed fetch, g() a throttled one.
package com.google.firebase.remoteconfig.internal;

import android.content.SharedPreferences;

public final class ConfigMetadataClient {
	public static final String FETCH_TIMEOUT_KEY = "fetch_timeout_in_seconds";
	public static final String MINIMUM_FETCH_INTERVAL_KEY = "minimum_fetch_interval_in_seconds";
	public static final String LAST_FETCH_STATUS_KEY = "last_fetch_status";
	public static final String LAST_FETCH_TIME_KEY = "last_fetch_time_in_millis";
	public static final String THROTTLE_END_TIME_KEY = "throttle_end_time_in_millis";

	public static final int LAST_FETCH_STATUS_SUCCESS = -1;
	public static final int LAST_FETCH_STATUS_NO_FETCH_YET = 0;
	public static final int LAST_FETCH_STATUS_FAILURE = 1;
	public static final int LAST_FETCH_STATUS_THROTTLED = 2;

	/** A throttled fetch waits this long before the next attempt. */
	public static final long THROTTLE_BACKOFF_MILLIS = 60_000L;

	public final SharedPreferences a;
	public final Object b = new Object();

	public ConfigMetadataClient(SharedPreferences preferences) {
		this.a = preferences;
	}

	public void f() {
		synchronized (b) {
			a.edit().putInt(LAST_FETCH_STATUS_KEY, LAST_FETCH_STATUS_FAILURE).apply();
		}
	}

	public void g() {
		synchronized (b) {
			a.edit()
					.putInt(LAST_FETCH_STATUS_KEY, LAST_FETCH_STATUS_THROTTLED)
					.putLong(THROTTLE_END_TIME_KEY, System.currentTimeMillis() + THROTTLE_BACKOFF_MILLIS)
					.apply();
		}
	}
}
