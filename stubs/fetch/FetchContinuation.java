// Stands in for the continuation inside FirebaseRemoteConfig.fetch(): once the fetched-configs
// cache is read, fetch if it has expired; a fetch made is then recorded (success, failure or
// throttling) by the app's own bookkeeping, DispatchCallback.
package fetch;

import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.internal.ConfigFetchHandler;

import java.util.Date;
import java.util.HashMap;

import app.effect.ui.DispatchCallback;
import configcache.ConfigSnapshot;

public final class FetchContinuation implements Continuation<ConfigSnapshot, Task<ConfigSnapshot>> {
	public final ConfigFetchHandler fetchHandler;
	public final long minimumFetchIntervalInSeconds;
	public final HashMap<String, String> headers;

	public FetchContinuation(ConfigFetchHandler fetchHandler, long minimumFetchIntervalInSeconds, HashMap<String, String> headers) {
		this.fetchHandler = fetchHandler;
		this.minimumFetchIntervalInSeconds = minimumFetchIntervalInSeconds;
		this.headers = headers;
	}

	@Override
	public Task<ConfigSnapshot> then(Task<ConfigSnapshot> cachedConfigsTask) {
		Date fetchTime = new Date();
		Task<ConfigSnapshot> fetch = fetchHandler.b(minimumFetchIntervalInSeconds, cachedConfigsTask, headers);
		if (fetch == cachedConfigsTask) {
			// Served from the cache: no fetch was made.
			return fetch;
		}
		return fetch.continueWithTask(fetchHandler.c, new DispatchCallback(fetchHandler, 0, fetchTime));
	}
}
