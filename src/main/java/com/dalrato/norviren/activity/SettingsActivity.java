package com.dalrato.norviren.activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.media.session.MediaControllerCompat;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.BackStackRecord;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.preference.PreferenceManager;

import com.dalrato.norviren.R;
import com.dalrato.norviren.fragment.AboutFragment;
import com.dalrato.norviren.fragment.SettingsPreferenceFragment;

import app.callbacks.ActionConsumer;
import app.callbacks.MediaBrowserActivity;
import app.callbacks.SwitchFunction2;
import app.callbacks.ValuePredicate;

import app.callbacks2.PreferenceBundleWriter;

import coreapp.ActivityViews;

import coreview.ViewFinder;
import coreview.WindowHelper;

import app.dispatch.MultiDispatch;

import app.media.Keys;

import java.util.Optional;

import java.util.ArrayList;

/**
 * Settings screen host. It embeds SettingsPreferenceFragment, forwards preference listener
 * registration, and reacts when the fragment back stack empties.
 */
public class SettingsActivity extends MediaBrowserActivity implements SettingsPreferenceFragment.MediaHost, FragmentManager.OnBackStackChangedListener {
    public static final int NO_REQUEST_CODE = 0;
    public Toolbar toolbar;

    @Override
    public final boolean isConnected() {
        // False when there is no media controller, or when the filter/map chain yields nothing.
        // Otherwise Keys.ACTION_CLOSE_SERVER is passed to the transport controls with null extras.
        MediaControllerCompat.d_2 transportControls = (MediaControllerCompat.d_2) Optional.ofNullable(MediaControllerCompat.getMediaController(this))
                .filter(new ValuePredicate(4)).map(new SwitchFunction2(20)).orElse(null);
        if (transportControls == null) {
            return false;
        }
        transportControls.e(null, Keys.ACTION_CLOSE_SERVER);
        return true;
    }

    @Override // androidx.fragment.app.FragmentManager.OnBackStackChangedListener
    public final void onBackStackChanged() {
        ArrayList<BackStackRecord> backStack = getSupportFragmentManager().d;
        // A null record list counts as size zero. Any remaining record means a pushed fragment
        // such as About is still shown, so nothing runs.
        if ((backStack != null ? backStack.size() : 0) != 0) {
            return;
        }
        Optional.ofNullable(G()).ifPresent(new ActionConsumer(1));
    }

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_settings);
        Toolbar toolbar = (Toolbar) ActivityViews.requireViewById(this, R.id.toolbar);
        this.toolbar = toolbar;
        F().z(toolbar);
        // Content is laid out behind the system bars, so the toolbar gets its insets from the
        // listener set below instead.
        WindowHelper.setDecorFitsSystemWindows(getWindow(), false);
        ViewFinder.Insets.setOnApplyWindowInsetsListener(this.toolbar, new MultiDispatch(2));
        String defaultSharedPreferencesName = PreferenceManager.getDefaultSharedPreferencesName(this);
        // A separate preferences file holds the flag, so the default values from R.xml.preferences
        // are written into the default preferences only once. They are never rewritten on later
        // launches.
        SharedPreferences defaultSharedPreferences = getSharedPreferences("_has_set_default_values", 0);
        if (!defaultSharedPreferences.getBoolean("_has_set_default_values", false)) {
            PreferenceManager preferenceManager = new PreferenceManager(this);
            preferenceManager.f = defaultSharedPreferencesName;
            preferenceManager.g = 0;
            preferenceManager.c = null;
            preferenceManager.e(this, R.xml.preferences);
            defaultSharedPreferences.edit().putBoolean("_has_set_default_values", true).apply();
        }
        Optional.ofNullable(G()).ifPresent(new ActionConsumer(2));
        final FragmentManager fragmentManager = getSupportFragmentManager();
        // The listener list is created lazily and may still be null at this point.
        if (fragmentManager.k == null) {
            fragmentManager.k = new ArrayList<>();
        }
        // Registers this activity so onBackStackChanged runs when the back stack changes.
        fragmentManager.k.add(this);
        // Only on a fresh start. After recreation the fragment manager restores the existing
        // fragment, and adding another would stack a duplicate.
        if (bundle == null) {
            BackStackRecord transaction = new BackStackRecord(fragmentManager);
            transaction.p = true;
            Bundle bundle2 = new Bundle(2);
            bundle2.putInt("PREFERENCES_RESOURCE_ID", R.xml.preferences);
            Optional.ofNullable(null).ifPresent(new PreferenceBundleWriter(0, bundle2));
            Fragment settingsPreferenceFragment = new SettingsPreferenceFragment();
            settingsPreferenceFragment.q0(bundle2);
            transaction.doAddOp(R.id.fragment, settingsPreferenceFragment, null, 1);
            transaction.commitInternal(false);
        }
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // The inset listener is detached before the toolbar reference is dropped. A second call
        // finds null and does nothing.
        if (this.toolbar != null) {
            ViewFinder.Insets.setOnApplyWindowInsetsListener(this.toolbar, null);
            this.toolbar = null;
        }
    }

    @Override // com.dalrato.norviren.fragment.SettingsPreferenceFragment.MediaHost
    public final boolean addPreferenceListener(SettingsPreferenceFragment.PreferenceListener preferenceListener) {
        // Duplicates are not added; returns false when the listener is already registered.
        return this.callbacks.addIfAbsent(preferenceListener);
    }

    @Override
    public final boolean isMediaAvailable() {
        final FragmentManager fragmentManager = getSupportFragmentManager();
        // Returns false without a transaction while an "AboutFragment" is present, so repeated
        // requests never stack copies.
        if (fragmentManager.C("AboutFragment") != null) {
            return false;
        }
        Fragment aboutFragment = new AboutFragment();
        BackStackRecord transaction = new BackStackRecord(fragmentManager);
        transaction.p = true;
        transaction.c();
        transaction.f(R.id.fragment, aboutFragment, "AboutFragment");
        // True only when the commit returned a non-negative value.
        return transaction.commitInternal(false) >= 0;
    }

    @Override // com.dalrato.norviren.fragment.SettingsPreferenceFragment.MediaHost
    public final boolean removePreferenceListener(SettingsPreferenceFragment.PreferenceListener preferenceListener) {
        // Returns false when the listener was not registered.
        return this.callbacks.remove(preferenceListener);
    }
}
