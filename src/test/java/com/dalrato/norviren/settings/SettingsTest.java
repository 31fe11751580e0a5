/*
 * Launches the app through AppRunner, opens Settings from the main screen's menu and checks that
 * preference changes reach the running RAOP server, the stored preferences, the night-mode theme
 * and the crash and analytics collectors. The preferences test first has the service bind its
 * server on loopback and wait for its network service registration, so a renamed server can be
 * seen to re-register. Some steps recreate the activity, and the test fetches the context and
 * fragment again afterwards. An unentitled transcoder preset must open the purchase dialog instead
 * of the list, and a second test opens About and returns with Back.
 */
package com.dalrato.norviren.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.TextView;
import android.net.Uri;
import android.net.nsd.NsdManager;
import android.net.nsd.NsdServiceInfo;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.fragment.app.Fragment;
import androidx.preference.EditTextPreference;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.TwoStatePreference;

import com.dalrato.norviren.AppRunner;
import com.dalrato.norviren.R;
import com.dalrato.norviren.activity.SettingsActivity;
import com.dalrato.norviren.fragment.AboutFragment;
import com.dalrato.norviren.fragment.SettingsPreferenceFragment;
import com.dalrato.norviren.service.RaopMediaBrowserService;
import com.dalrato.norviren.service.RaopServer;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.installations.FirebaseInstallations;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNsdManager;
import org.robolectric.android.controller.ActivityController;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.time.Duration;

import app.prefs.PreferenceStore;
import app.prefs.PreferenceStore.PreferenceKey;
import purchase.dialog.PurchaseDialogFragment;

/**
 * Settings, opened from the main screen's menu while the receiver runs: the preferences are
 * stored and reach the server, the theme and the analytics collector; premium transcoder presets
 * lead to the purchase dialog while unentitled.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    AppRunner app;
    RaopMediaBrowserService service;
    ActivityController<SettingsActivity> settings;
    SettingsPreferenceFragment fragment;

    @Before
    public void openSettings() {
        // AppRunner starts the main activity and service; setup then clicks the settings menu item
        // and builds SettingsActivity from the intent that click started.
        app = AppRunner.launch();
        service = app.service.get();
        assertTrue(shadowOf(app.activity.get()).clickMenuItem(R.id.settings));
        Intent started = shadowOf(app.activity.get()).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), started.getComponent().getClassName());
        settings = Robolectric.buildActivity(SettingsActivity.class, started).setup();
        // Runs the main looper briefly so the settings fragment is attached before it is looked
        // up.
        AppRunner.run(Duration.ofMillis(300));
        fragment = (SettingsPreferenceFragment) settings.get().getSupportFragmentManager().findFragmentById(R.id.fragment);
        assertNotNull(fragment);
    }

    @After
    public void close() {
        settings.pause().stop().destroy();
        app.close();
    }

    NsdServiceInfo registered() {
        ShadowNsdManager nsd = shadowOf(RuntimeEnvironment.getApplication().getSystemService(NsdManager.class));
        // Returns null until the service has created a server; otherwise asks the NSD shadow for
        // the service registered for it, which is also null before registration.
        return service.server == null ? null : nsd.getRegisteredServiceInfo(service.server);
    }

    /** What the user's choice in a preference's dialog does. */
    static void choose(Preference preference, String value) {
        // Mirrors the dialog: the value is stored only if the change listener accepts it, and a
        // ListPreference or EditTextPreference is updated accordingly.
        if (preference.callChangeListener(value)) {
            if (preference instanceof ListPreference) {
                ((ListPreference) preference).setValue(value);
            } else {
                ((EditTextPreference) preference).setText(value);
            }
        }
    }

    @Test
    public void preferencesAreStoredAndApplied() {
        // The receiver runs: the service binds its server on loopback, as the toolbar's toggle has it do.
        service.connectToAddress(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0)).awaitUninterruptibly();
        // Waits up to ten seconds for the registration, failing with "not registered".
        AppRunner.await(Duration.ofSeconds(10), () -> "not registered", () -> registered() != null);

        // The server name reaches the running server.
        choose(fragment.findPreference(PreferenceKey.RAOP_SERVER_NAME.keyName), "Kitchen");
        // The registered service name ends with "@" and the chosen name, so the check only looks
        // at the suffix.
        AppRunner.await(Duration.ofSeconds(10), () -> "registered as " + registered(),
                () -> registered() != null && registered().getServiceName().endsWith("@Kitchen"));

        Context context = settings.get();
        PreferenceStore store = PreferenceStore.fromContext(context);

        // Writing recordings directly: on from the first start, as Settings shows it and as recording reads it.
        TwoStatePreference direct = fragment.findPreference(PreferenceKey.RAOP_SERVER_TRANSCODER_MEDIA_MUXER_FILE_DESCRIPTOR_ENABLED.keyName);
        // An absent stored value counts as on via orElse, so the switch and the stored value agree
        // from the first start.
        assertTrue(direct.isChecked() && store.findBoolean(PreferenceKey.RAOP_SERVER_TRANSCODER_MEDIA_MUXER_FILE_DESCRIPTOR_ENABLED).orElse(Boolean.TRUE));

        // Serialise clients
        TwoStatePreference serialise = fragment.findPreference(PreferenceKey.RAOP_SERVER_SERIALISE_CLIENTS.keyName);
        // Compares against the stored value instead of a fixed one, so the test holds whatever the
        // default is.
        boolean before = store.getBoolean(PreferenceKey.RAOP_SERVER_SERIALISE_CLIENTS, context);
        serialise.performClick();
        assertEquals(!before, store.getBoolean(PreferenceKey.RAOP_SERVER_SERIALISE_CLIENTS, context));

        // Night mode: stored and applied to the theme.
        choose(fragment.findPreference(PreferenceKey.NIGHT_MODE.keyName), String.valueOf(AppCompatDelegate.MODE_NIGHT_YES));
        // Choosing night mode recreates the activities; running the looper lets that finish before
        // checking.
        AppRunner.run(Duration.ofMillis(300));
        assertEquals(String.valueOf(AppCompatDelegate.MODE_NIGHT_YES), store.findString(PreferenceKey.NIGHT_MODE, context).get());
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());
        // The activity was recreated, so the old context and fragment refer to the destroyed
        // instance and are fetched again.
        context = settings.get();
        fragment = (SettingsPreferenceFragment) settings.get().getSupportFragmentManager().findFragmentById(R.id.fragment);
        assertEquals(Configuration.UI_MODE_NIGHT_YES, context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK);
        // The recreated main screen shows the dark theme's background.
        assertTrue(Color.luminance(((ColorDrawable) app.activity.get().getWindow().getDecorView().getBackground()).getColor()) < 0.2f);

        // Crash reports on and off reach the collector.
        TwoStatePreference crashSwitch = fragment.findPreference(PreferenceKey.CRASHLYTICS.keyName);
        // Each click flips the switch, and the collector must follow it both ways.
        crashSwitch.performClick();
        assertEquals(crashSwitch.isChecked(), FirebaseCrashlytics.getInstance().isCrashlyticsCollectionEnabled());
        crashSwitch.performClick();
        assertEquals(crashSwitch.isChecked(), FirebaseCrashlytics.getInstance().isCrashlyticsCollectionEnabled());

        // Analytics off, and its data reset.
        FirebaseAnalytics analytics = FirebaseAnalytics.getInstance(context);
        analytics.setAnalyticsCollectionEnabled(true);
        analytics.logEvent("before_reset", null);
        TwoStatePreference analyticsSwitch = fragment.findPreference(PreferenceKey.ANALYTICS.keyName);
        // Turning the switch on first means the next click always turns analytics off, whatever
        // the stored state was.
        if (!analyticsSwitch.isChecked()) {
            analyticsSwitch.performClick();
        }
        analyticsSwitch.performClick();
        assertFalse(store.getBoolean(PreferenceKey.ANALYTICS, context));
        assertFalse(analytics.a.isCollectionEnabled());
        fragment.findPreference(context.getString(R.string.preference_key_reset_analytics_data)).performClick();
        assertTrue(analytics.a.getLoggedEvents().isEmpty());
        // and the server is closed, letting the senders go.
        AppRunner.await(Duration.ofSeconds(10), () -> "server " + service.server.connectionState,
                () -> service.server.connectionState == RaopServer.ConnectionState.CLOSED);

        // The installation id is shown.
        AppRunner.run(Duration.ofMillis(500));
        // The installation id must appear in the Play Store entry's summary.
        String id = FirebaseInstallations.getInstance().getId().getResult();
        assertTrue(String.valueOf(fragment.findPreference(context.getString(R.string.preference_key_play_store)).getSummary()).contains(id));

        // The privacy and developer entries open the pages that the remote config names.
        fragment.findPreference(context.getString(R.string.preference_key_privacy)).performClick();
        assertEquals(Uri.parse("https://www.example.com/privacy"), shadowOf(settings.get()).getNextStartedActivity().getData());
        fragment.findPreference(context.getString(R.string.preference_key_developer)).performClick();
        assertEquals(Uri.parse("https://www.example.com/"), shadowOf(settings.get()).getNextStartedActivity().getData());

        // A transcoder preset while unentitled opens the purchase dialog, not the list.
        fragment.findPreference(PreferenceKey.RAOP_SERVER_TRANSCODER_PRESET.keyName).performClick();
        AppRunner.idle();
        // The purchase dialog is added to the fragment's child manager under this tag, while no
        // preference list dialog may be shown.
        Fragment dialog = fragment.getChildFragmentManager().findFragmentByTag("DIALOG_IN_SETTINGS");
        assertTrue(dialog instanceof PurchaseDialogFragment);
        assertNull(fragment.getParentFragmentManager().findFragmentByTag("androidx.preference.PreferenceFragment.DIALOG"));
    }

    @Test
    public void aboutOpensFromSettings() {
        fragment.findPreference(settings.get().getString(R.string.preference_key_about)).performClick();
        AppRunner.idle();
        Fragment about = settings.get().getSupportFragmentManager().findFragmentById(R.id.fragment);
        assertTrue(about instanceof AboutFragment);
        TextView subtitle = about.requireView().findViewById(R.id.subtitle);
        TextView body = about.requireView().findViewById(R.id.body);
        assertEquals("Version 1.0 (2023.06.28) · Release notes", subtitle.getText().toString());
        // The release notes link opens its page.
        ClickableSpan[] links = ((Spanned) subtitle.getText()).getSpans(0, subtitle.length(), ClickableSpan.class);
        assertEquals(1, links.length);
        links[0].onClick(subtitle);
        Intent opened = shadowOf(settings.get()).getNextStartedActivity();
        assertEquals(Uri.parse("https://www.example.com/releases"), opened.getData());
        assertEquals("Plays the audio that an AirPlay sender on your network streams to this device.", body.getText().toString().trim());
        assertTrue(about.requireView().findViewById(R.id.logo).isShown());

        // Back returns to the preferences.
        settings.get().getOnBackPressedDispatcher().onBackPressed();
        AppRunner.idle();
        assertTrue(settings.get().getSupportFragmentManager().findFragmentById(R.id.fragment) instanceof SettingsPreferenceFragment);
    }
}

