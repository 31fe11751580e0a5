/*
 * Sets up the process at startup. onCreate configures remote config in order: settings, defaults
 * parsed from XML, activation, a fetch, and optional real-time updates. It then applies stored
 * user choices for night mode, crash reporting and analytics, requests the installation id and
 * configures the purchases SDK. CoreApp.initializeApp runs before every getInstance call that
 * follows. resolveNightMode turns the stored night mode string into the integer passed to the
 * night mode delegate.
 */
package com.dalrato.norviren.app;

import android.app.Application;
import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import appcore.CoreApp;

import app.callbacks.DefaultSupplier;
import app.callbacks.SwitchFunction2;
import app.callbacks.ValuePredicate;

import com.dalrato.norviren.R;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.remoteconfig.internal.ConfigFetchHandler;
import com.google.firebase.remoteconfig.internal.ConfigMetadataClient;
import com.revenuecat.purchases.LogLevel;
import com.revenuecat.purchases.Purchases;
import com.revenuecat.purchases.PurchasesConfiguration;

import configcache.ConfigSnapshot;
import configcache.RealtimeUpdates;

import audio.AudioCapabilities;
import configclient.ConfigSettings;
import configclient.ConfigSettingsTask;

import crashreport.ErrorReporter;

import app.dispatch.MultiDispatch;

import fetch.FetchContinuation;

import installations.InstallationsApi;
import installations.InstallationsClient;

import measurement.CollectionEnabledTask;
import measurement.MeasurementClient;

import app.prefs.PreferenceStore;

import config.ConfigKey;

import support.DirectExecutor;
import support.SwitchListener;

import tasks.MainExecutors;
import tasks.TaskBase;
import tasks.TaskCalls;
import tasks.TaskImpl;

import theme.NightModeDelegate;

import java.util.Optional;

import java.io.IOException;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public final class MyApplication extends Application {
    public static String sAppVersion;

    @Override
    public final void onCreate() {
        super.onCreate();
        // The default Firebase app; Robolectric installs no content provider that would make it.
        CoreApp.initializeApp(this);
        Context applicationContext = getApplicationContext();
        AudioCapabilities remoteConfig = AudioCapabilities.getInstance();
        ConfigSettings.Builder settingsBuilder = new ConfigSettings.Builder();
        ConfigSettings settings = new ConfigSettings(settingsBuilder);
        ConfigSettingsTask settingsTask = new ConfigSettingsTask(remoteConfig, settings);
        // The returned task is discarded, so onCreate carries on without waiting for these
        // default-builder settings to be stored.
        TaskCalls.call(remoteConfig.executor, settingsTask);
        Context remoteConfigContext = remoteConfig.context;
        // Filled by the loop below; it stays empty when resources are missing or parsing fails at
        // once, and the empty map is still stored as defaults.
        HashMap<String, String> defaults = new HashMap<>();
        // Collects the <entry> key/value pairs of the defaults XML
        try {
            Resources resources = remoteConfigContext.getResources();
            if (resources == null) {
                Log.e("FirebaseRemoteConfig",
                        "Could not find the resources of the current context while trying to set defaults from an XML.");
            } else {
                XmlPullParser xml = resources.getXml(R.xml.remote_config_defaults);
                int eventType = xml.getEventType();
                String tagName = null;
                String key = null;
                String value = null;
                // Example: <entry><key>a</key><value>b</value></entry> records tag key, stores
                // text a as key, records tag value, stores b as value, and on the entry end tag
                // puts a→b.
                for (; eventType != XmlPullParser.END_DOCUMENT; eventType = xml.next()) {
                    if (eventType == XmlPullParser.START_TAG) {
                        tagName = xml.getName();
                    } else if (eventType == XmlPullParser.END_TAG) {
                        if (xml.getName().equals("entry")) {
                            // An entry missing either child is logged and skipped; a repeated key
                            // overwrites the earlier value through put.
                            if (key != null && value != null) {
                                defaults.put(key, value);
                            } else {
                                Log.w("FirebaseRemoteConfig",
                                        "An entry in the defaults XML has an invalid key and/or value tag.");
                            }
                            key = null;
                            value = null;
                        }
                        // Clearing the name on every end tag means text that follows any closing
                        // tag is skipped instead of being stored or logged.
                        tagName = null;
                    } else if (eventType == XmlPullParser.TEXT && tagName != null) {
                        switch (tagName) {
                            case "key":
                                key = xml.getText();
                                break;
                            case "value":
                                value = xml.getText();
                                break;
                            default:
                                Log.w("FirebaseRemoteConfig",
                                        "Encountered an unexpected tag while parsing the defaults XML.");
                                break;
                        }
                    }
                }
            }
        } catch (XmlPullParserException | IOException e) {
            // Entries gathered before the error stay in the map, and startup continues.
            Log.e("FirebaseRemoteConfig", "Encountered an error while parsing the defaults XML file.", e);
        }
        ConfigSnapshot defaultsContainer = null;
        try {
            new JSONObject();
            JSONArray emptyArray = new JSONArray();
            JSONObject emptyObject = new JSONObject();
            defaultsContainer = new ConfigSnapshot(new JSONObject(defaults), ConfigSnapshot.DEFAULTS_FETCH_TIME, emptyArray, emptyObject, 0L);
        } catch (JSONException e) {
            Log.e("FirebaseRemoteConfig", "The provided defaults map could not be processed.", e);
            TaskCalls.forResult(null);
        }
        // Null only when building the JSON failed, in which case the defaults cache is left
        // untouched.
        if (defaultsContainer != null) {
            remoteConfig.defaultsCache.d(defaultsContainer).onSuccessTask(DirectExecutor.INSTANCE, new MultiDispatch(21));
        }
        // Activation is requested straight after the defaults write starts, without waiting for
        // that write to finish.
        remoteConfig.activate();
        // Fetches the remote values, honouring the stored minimum fetch interval
        ConfigFetchHandler fetchHandler = remoteConfig.fetchHandler;
        ConfigMetadataClient metadataClient = fetchHandler.g;
        // The stored interval is used when present, otherwise the handler's constant.
        long minimumFetchInterval = metadataClient.a.getLong("minimum_fetch_interval_in_seconds", ConfigFetchHandler.i);
        // Copying the handler's headers keeps the added fetch-type header out of the shared map.
        HashMap<String, String> headers = new HashMap<>(fetchHandler.h);
        headers.put("X-Firebase-RC-Fetch-Type", "BASE/1");
        TaskBase cachedConfigsTask = fetchHandler.e.b();
        FetchContinuation fetchContinuation = new FetchContinuation(fetchHandler, minimumFetchInterval, headers);
        // The fetch continues from the cached-configs task on the handler's executor, and its
        // success is chained on the direct executor.
        cachedConfigsTask.continueWithTask(fetchHandler.c, fetchContinuation).onSuccessTask(DirectExecutor.INSTANCE, new SwitchListener(16));
        // Real-time updates are turned on only when the key passes the filter and mapping; any
        // other case falls back to FALSE and skips registration.
        if ((Boolean) Optional.of(ConfigKey.REMOTE_CONFIG_REALTIME_UPDATES_ENABLED).filter(new ValuePredicate(5)).map(new SwitchFunction2(21))
                .orElse(Boolean.FALSE)) {
            ConfigUpdateListener configUpdateListener = new ConfigUpdateListener();
            RealtimeUpdates realtimeHandler = remoteConfig.realtimeHandler;
            // Holding the handler's lock makes adding the listener and starting the real-time
            // stream one step for any other code that locks the same handler.
            synchronized (realtimeHandler) {
                realtimeHandler.listeners.add(configUpdateListener);
                realtimeHandler.beginRealtime();
            }
        }
        PreferenceStore fromContext = PreferenceStore.fromContext(applicationContext);
        // Application.onCreate runs before any activity, so the first screen already uses this
        // mode.
        NightModeDelegate.setDefaultNightMode(resolveNightMode(applicationContext, fromContext));
        // Collection is only switched on here; a false preference leaves the reporter's setting as
        // it was.
        if (fromContext.getBoolean(PreferenceStore.PreferenceKey.CRASHLYTICS, applicationContext)) {
            ErrorReporter.getInstance().setCollectionEnabled(true);
        }
        if (fromContext.getBoolean(PreferenceStore.PreferenceKey.ANALYTICS, applicationContext)) {
            FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(applicationContext);
            new Bundle();
            Boolean enabled = Boolean.TRUE;
            MeasurementClient measurementClient = firebaseAnalytics.a;
            // Submits a task that enables analytics collection through the measurement client.
            measurementClient.submit(new CollectionEnabledTask(measurementClient, enabled, 1));
        }
        CoreApp coreApp = CoreApp.getInstance();
        coreApp.checkNotDeleted();
        TaskImpl idTask = ((InstallationsClient) coreApp.components.get(InstallationsApi.class)).getId();
        MultiDispatch idListener = new MultiDispatch(3);
        // The listener runs on the main thread once the installation id resolves.
        idTask.addOnSuccessListener(MainExecutors.MAIN_THREAD, idListener);
        // The log level is set before configure, so configuration logging is already limited to
        // warnings and above.
        Purchases.setLogLevel(LogLevel.WARN);
        Purchases.configure(new PurchasesConfiguration.Builder(this, "goog_REVENUECAT_API_KEY").build());
    }

    /**
     * A stored value that is not a number falls back to the default string resource. On API 28 and
     * lower, -1 becomes 3: a stored -1 gives 3 on API 28 but stays -1 on API 29.
     */
    public static int resolveNightMode(Context context, PreferenceStore preferenceStore) {
        int parseInt;
        try {
            parseInt = Integer.parseInt((String) preferenceStore.findString(PreferenceStore.PreferenceKey.NIGHT_MODE, context).orElseThrow(new DefaultSupplier(1)));
        } catch (NumberFormatException unused) {
            parseInt = Integer.parseInt(context.getString(R.string.preference_default_value_night_mode));
        }
        if (Build.VERSION.SDK_INT > 28 || parseInt != -1) {
            return parseInt;
        }
        return 3;
    }
}
