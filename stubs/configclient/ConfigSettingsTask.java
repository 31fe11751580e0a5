// Stands in for the body of FirebaseRemoteConfig.setConfigSettingsAsync: stores the settings in
// the fetch metadata, where the fetch reads them.
package configclient;

import com.google.firebase.remoteconfig.internal.ConfigMetadataClient;

import audio.AudioCapabilities;

import java.util.concurrent.Callable;

public final class ConfigSettingsTask implements Callable<Void> {
	public final AudioCapabilities remoteConfig;
	public final ConfigSettings settings;

	public ConfigSettingsTask(AudioCapabilities remoteConfig, ConfigSettings settings) {
		this.remoteConfig = remoteConfig;
		this.settings = settings;
	}

	@Override
	public Void call() {
		ConfigMetadataClient metadata = remoteConfig.fetchHandler.g;
		synchronized (metadata.b) {
			metadata.a.edit()
					.putLong(ConfigMetadataClient.FETCH_TIMEOUT_KEY, settings.fetchTimeoutInSeconds)
					.putLong(ConfigMetadataClient.MINIMUM_FETCH_INTERVAL_KEY, settings.minimumFetchIntervalInSeconds)
					.commit();
		}
		return null;
	}
}
