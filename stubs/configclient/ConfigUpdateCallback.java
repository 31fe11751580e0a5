// Stands in for com.google.firebase.remoteconfig.ConfigUpdateListener, in the form the app
// implements it: activateConfig() is called when the realtime handler reports an update.
package configclient;

import com.google.firebase.remoteconfig.FirebaseRemoteConfigException;

public interface ConfigUpdateCallback {
	void onConfigUpdateError(FirebaseRemoteConfigException error);

	void activateConfig();
}
