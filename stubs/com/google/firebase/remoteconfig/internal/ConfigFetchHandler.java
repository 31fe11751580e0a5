// Stands in for Remote Config's internal ConfigFetchHandler. There is no Remote Config server:
// a fetch that is due fails (fetch.FetchContinuation has the app's own bookkeeping record it), and
// the values in force stay the defaults. Member names are those the app's code uses: i is the
// default minimum fetch interval, g the metadata, h the custom headers, e the fetched-configs
// cache, c the executor, j the backoff steps (minutes) and b(..) the fetch.
package com.google.firebase.remoteconfig.internal;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigException;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigFetchThrottledException;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;

import configcache.ConfigSnapshot;

public final class ConfigFetchHandler {
	/** Twelve hours. */
	public static final long i = TimeUnit.HOURS.toSeconds(12L);
	public static final int[] j = {2, 4, 8, 16, 32, 64, 128, 256};

	public final ConfigMetadataClient g;
	public final Map<String, String> h = new HashMap<>();
	public final ConfigCacheClient e;
	public final Executor c;

	public ConfigFetchHandler(ConfigMetadataClient metadataClient, ConfigCacheClient fetchedCache, Executor executor) {
		this.g = metadataClient;
		this.e = fetchedCache;
		this.c = executor;
	}

	/**
	 * Completes with the fetched container when the last successful fetch is younger than the
	 * interval; fails while throttled; otherwise fetches from the server, which is not there.
	 */
	public Task<ConfigSnapshot> b(long minimumFetchIntervalInSeconds, Task<ConfigSnapshot> cachedFetchConfigsTask,
			Map<String, String> headers) {
		long now = System.currentTimeMillis();
		long lastFetch;
		int lastStatus;
		long throttleEnd;
		synchronized (g.b) {
			lastFetch = g.a.getLong(ConfigMetadataClient.LAST_FETCH_TIME_KEY, -1L);
			lastStatus = g.a.getInt(ConfigMetadataClient.LAST_FETCH_STATUS_KEY,
					ConfigMetadataClient.LAST_FETCH_STATUS_NO_FETCH_YET);
			throttleEnd = g.a.getLong(ConfigMetadataClient.THROTTLE_END_TIME_KEY, 0L);
		}
		if (cachedFetchConfigsTask.isSuccessful() && cachedFetchConfigsTask.getResult() != null
				&& lastStatus == ConfigMetadataClient.LAST_FETCH_STATUS_SUCCESS && lastFetch >= 0L
				&& now - lastFetch < TimeUnit.SECONDS.toMillis(minimumFetchIntervalInSeconds)) {
			return cachedFetchConfigsTask;
		}
		return now < throttleEnd
				? Tasks.forException(new FirebaseRemoteConfigFetchThrottledException(throttleEnd))
				: Tasks.forException(new FirebaseRemoteConfigException("No Remote Config server is reachable."));
	}
}
