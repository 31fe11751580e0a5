// Stands in for Remote Config's internal realtime handler. Realtime updates stream from the
// Remote Config server, which is not there: beginRealtime() reports that to each listener.
package configcache;

import com.google.firebase.remoteconfig.FirebaseRemoteConfigException;

import java.util.LinkedHashSet;
import java.util.Set;
import java.util.concurrent.Executor;

import configclient.ConfigUpdateCallback;

public final class RealtimeUpdates {
	public final Set<ConfigUpdateCallback> listeners = new LinkedHashSet<>();
	public final Executor executor;

	public RealtimeUpdates(Executor executor) {
		this.executor = executor;
	}

	public synchronized void beginRealtime() {
		for (ConfigUpdateCallback listener : listeners) {
			executor.execute(() -> listener.onConfigUpdateError(
					new FirebaseRemoteConfigException("The realtime update stream cannot reach a Remote Config server.")));
		}
	}

	/** Tells each listener that new values are in force. */
	public synchronized void notifyUpdated() {
		for (ConfigUpdateCallback listener : listeners) {
			executor.execute(listener::activateConfig);
		}
	}
}
