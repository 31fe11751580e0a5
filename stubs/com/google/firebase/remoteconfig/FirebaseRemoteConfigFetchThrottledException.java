// Stands in for com.google.firebase.remoteconfig.FirebaseRemoteConfigFetchThrottledException:
// a fetch refused because an earlier one was throttled and its backoff has not passed.
package com.google.firebase.remoteconfig;

public class FirebaseRemoteConfigFetchThrottledException extends FirebaseRemoteConfigException {
	public final long throttleEndTimeMillis;

	public FirebaseRemoteConfigFetchThrottledException(long throttleEndTimeMillis) {
		super("Fetch is throttled until " + throttleEndTimeMillis);
		this.throttleEndTimeMillis = throttleEndTimeMillis;
	}
}
