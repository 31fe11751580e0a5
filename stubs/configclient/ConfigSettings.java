// Stands in for com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings (and its Builder):
// the fetch timeout and the minimum interval between fetches.
package configclient;

import com.google.firebase.remoteconfig.internal.ConfigFetchHandler;

public final class ConfigSettings {
	public final long fetchTimeoutInSeconds;
	public final long minimumFetchIntervalInSeconds;

	public ConfigSettings(Builder builder) {
		fetchTimeoutInSeconds = builder.fetchTimeoutInSeconds;
		minimumFetchIntervalInSeconds = builder.minimumFetchIntervalInSeconds;
	}

	public static final class Builder {
		public long fetchTimeoutInSeconds = 60L;
		public long minimumFetchIntervalInSeconds = ConfigFetchHandler.i;
	}
}
