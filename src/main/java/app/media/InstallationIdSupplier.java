/*
 * Produces an installation id and saves it to preferences. The app's sAppVersion is used if it
 * passes two filters; otherwise a new random UUID string takes its place.
 */
package app.media;

import android.content.SharedPreferences;

import app.prefs.PreferenceStore;

import com.dalrato.norviren.app.MyApplication;
import com.dalrato.norviren.service.RaopMediaBrowserService;

import java.util.Optional;

import java.util.function.Supplier;

import metadata.FilterPredicate;

public final class InstallationIdSupplier implements Supplier {
    public final PreferenceStore store;

    public InstallationIdSupplier(PreferenceStore installationId) {
        this.store = installationId;
    }

    @Override // java.util.function.Supplier
    public final Object get() {
        String channelId = RaopMediaBrowserService.NOTIFICATION_CHANNEL_ID;
        // An empty Optional from a null source or from either failed filter falls through to
        // UuidSupplier, so a value is always produced.
        String installationId = (String) Optional.ofNullable(MyApplication.sAppVersion).filter(new FilterPredicate(21)).filter(new IdFilters(1)).orElseGet(new UuidSupplier());
        PreferenceStore preferenceStore = this.store;
        // apply updates the in-memory preferences at once and writes to disk in the background, so
        // the id can be read back straight away.
        SharedPreferences.Editor edit = preferenceStore.prefs.edit();
        edit.putString(PreferenceStore.PreferenceKey.FIREBASE_INSTALLATION_ID.keyName, installationId);
        edit.apply();
        // Callers receive the same string that was just stored.
        return installationId;
    }
}
