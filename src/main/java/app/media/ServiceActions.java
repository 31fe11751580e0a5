/*
 * Each kind performs one side effect on the service using the consumed object: creating a Wi-Fi
 * lock, adding the service to an audio effect session, unregistering a controller callback,
 * stopping or starting DACP discovery, storing a ducked volume, resetting metadata with a delayed
 * art clear, sending a property capability probe, entering the foreground, or adding a
 * notification action. The object's type depends on kind and is cast without checks, so a
 * mismatched object throws ClassCastException.
 */
package app.media;

import android.app.Notification;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.support.v4.media.session.MediaControllerCompat;
import android.text.TextUtils;

import com.dalrato.norviren.service.DacpClient;
import com.dalrato.norviren.service.RaopMediaBrowserService;
import com.dalrato.norviren.service.RaopServer;

import app.audio.effects.AudioEffectSession;
import androidx.collection.ArraySet;
import config.Config;
import config.ConfigKey;
import androidx.core.app.NotificationCompat;

import java.util.Optional;

import java.util.function.Consumer;

/** Service-bound consumers used by RaopMediaBrowserService, selected by kind. */
public final class ServiceActions implements Consumer<Object> {
    public final int kind;
    public final RaopMediaBrowserService service;

    public ServiceActions(RaopMediaBrowserService raopMediaBrowserService, int i) {
        this.kind = i;
        this.service = raopMediaBrowserService;
    }

    @Override // java.util.function.Consumer
    public final void accept(Object obj) {
        RaopMediaBrowserService raopMediaBrowserService = this.service;
        switch (this.kind) {
            case 0:
                WifiManager wifiManager = (WifiManager) obj;
                // 3: WifiManager.WIFI_MODE_FULL_HIGH_PERF
                raopMediaBrowserService.wifiLock = wifiManager.createWifiLock(3, "RaopMediaBrowserService");
                // Without reference counting, a single release frees the lock however many times
                // it was acquired.
                raopMediaBrowserService.wifiLock.setReferenceCounted(false);
                return;
            case 1:
                AudioEffectSession audioEffectSession = (AudioEffectSession) obj;
                ArraySet referenceSet = audioEffectSession.serviceRefs;
                // Adding the service a second time throws IllegalStateException; the session
                // starts listening for preference changes only when the set grows from empty to
                // one entry.
                if (referenceSet.add(raopMediaBrowserService)) {
                    if (referenceSet.size() == 1) {
                        audioEffectSession.preferences.registerOnSharedPreferenceChangeListener(audioEffectSession);
                        return;
                    }
                    return;
                }
                throw new IllegalStateException();
            case 2:
                ((MediaControllerCompat) obj).unregisterCallback(raopMediaBrowserService.controllerCallback);
                return;
            case 3:
                // Kinds 3 and 4 both stop discovery for the given listener.
                raopMediaBrowserService.dacpClient.stopDiscovery((RaopMediaBrowserService.DeviceListener) obj);
                return;
            case 4:
                raopMediaBrowserService.dacpClient.stopDiscovery((RaopMediaBrowserService.DeviceListener) obj);
                return;
            case 5:
                RaopServer raopServer = (RaopServer) obj;
                // Stores the first client volume that FilterPredicate(11) passes, meaning the
                // first non-null one, as duckedVolume, or null when there is none.
                raopMediaBrowserService.duckedVolume = (Float) raopServer.getClientVolumes().filter(new FilterPredicate(11)).findFirst().orElse(null);
                // Then passes the configured VOLUME_TRANSIENT_DUCK level to the server's
                // isVolumeSupported.
                raopServer.isVolumeSupported((float) Config.getDouble(ConfigKey.VOLUME_TRANSIENT_DUCK));
                return;
            case 6:
                MetadataBundleBuilder metadataBundleBuilder = (MetadataBundleBuilder) obj;
                metadataBundleBuilder.reset(false);
                // After resetting the builder with false, an art clear is scheduled after the
                // configured debounce delay.
                raopMediaBrowserService.scheduleArtClear(Config.getDuration(ConfigKey.RAOP_SERVICE_SETUP_CLEAR_ART_DEBOUNCE_DELAY));
                return;
            case 7:
                ((DacpClient) obj).nsdManager.discoverServices("_dacp._tcp", 1, raopMediaBrowserService.mIpv4Discovery);
                return;
            case 8:
                String property = (String) obj;
                Bundle bundle = new Bundle(1);
                // This extras key marks the GET_PROPERTY as a capability probe for one property;
                // the DACP response handler reads it back to update the active server's
                // capableProperties.
                bundle.putString(Keys.EXTRA_DACP_GET_PROPERTY_CAPABILITY_CHECK_COMMAND_KEY, property);
                DacpClient.RemoteCommand remoteCommand = DacpClient.RemoteCommand.GET_PROPERTY;
                raopMediaBrowserService.sendRemoteCommand(remoteCommand, bundle, new String[]{DacpClient.encodeQueryParam("properties", TextUtils.join(",", new String[]{property}))});
                return;
            case 9:
                Notification notification = (Notification) obj;
                // notificationWithoutActions becomes TRUE when actions is null, and otherwise
                // whatever SessionMappers(16) gives for the array; the notification is then posted
                // in the foreground with id 1.
                raopMediaBrowserService.notificationWithoutActions = Boolean.valueOf(((Boolean) Optional.ofNullable(notification.actions).map(new SessionMappers(16)).orElse(Boolean.TRUE)).booleanValue());
                raopMediaBrowserService.startForeground(1, notification);
                return;
            default:
                NotificationCompat.Action action = (NotificationCompat.Action) obj;
                // A null action is skipped rather than added to the builder.
                if (action != null) {
                    raopMediaBrowserService.notificationBuilder.addAction(action);
                }
                return;
        }
    }

    @Override // java.util.function.Consumer
    public final Consumer andThen(Consumer consumer) {
        // Every arm returns the Consumer default, so chaining behaves the same for all kinds.
        switch (this.kind) {
            case 0:
                return Consumer.super.andThen(consumer);
            case 1:
                return Consumer.super.andThen(consumer);
            case 2:
                return Consumer.super.andThen(consumer);
            case 3:
                return Consumer.super.andThen(consumer);
            case 4:
                return Consumer.super.andThen(consumer);
            case 5:
                return Consumer.super.andThen(consumer);
            case 6:
                return Consumer.super.andThen(consumer);
            case 7:
                return Consumer.super.andThen(consumer);
            case 8:
                return Consumer.super.andThen(consumer);
            case 9:
                return Consumer.super.andThen(consumer);
            default:
                return Consumer.super.andThen(consumer);
        }
    }
}
