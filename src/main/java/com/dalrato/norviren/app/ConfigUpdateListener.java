/*
 * Registered in MyApplication for real-time remote config updates: each update activates the
 * fetched values on the shared AudioCapabilities instance, and update errors are ignored.
 */
package com.dalrato.norviren.app;

import com.google.firebase.remoteconfig.FirebaseRemoteConfigException;

import audio.AudioCapabilities;
import configclient.ConfigUpdateCallback;

public final class ConfigUpdateListener implements ConfigUpdateCallback {
    @Override // configclient.ConfigUpdateCallback
    public final void onConfigUpdateError(FirebaseRemoteConfigException firebaseRemoteConfigException) {
    }

    @Override // configclient.ConfigUpdateCallback
    public final void activateConfig() {
        AudioCapabilities.getInstance().activate();
    }
}
