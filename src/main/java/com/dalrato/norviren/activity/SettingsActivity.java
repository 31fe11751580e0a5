/*
 * Hosts the settings screen. onCreate installs the toolbar as the action bar and lets content draw
 * behind the system bars. It writes preference defaults from the preferences XML only while a
 * stored flag is unset, and on a fresh start adds the preference fragment to the fragment
 * container. getValue swaps that container for the about screen on the back stack, and
 * onBackStackChanged reacts once the stack is empty again. The preference fragment adds and
 * removes connection callbacks in the inherited callbacks list through registerCallback and
 * unregisterCallback, while disconnect sends a close-server custom action through the attached
 * media controller.
 */
package com.dalrato.norviren.activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.media.session.MediaControllerCompat;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentTransaction;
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

import androidx.core.app.ActivityCompat;

import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;

import app.dispatch.MultiDispatch;

import app.media.Keys;

import java.util.Optional;

import java.util.ArrayList;

public class SettingsActivity extends MediaBrowserActivity implements SettingsPreferenceFragment.MediaHost, FragmentManager.OnBackStackChangedListener {
    public static final int NO_REQUEST_CODE = 0;
    /**
     * Assigned in onCreate and cleared in onDestroy, so it is null outside that window.
     */
    public Toolbar toolbar;

    @Override
    public final boolean disconnect() {
        // With no controller attached to this activity the Optional is empty, the result is null
        // and the method returns false; otherwise the filter and map steps decide whether
        // transport controls come back.
        MediaControllerCompat.TransportControls transportControls = (MediaControllerCompat.TransportControls) Optional.ofNullable(MediaControllerCompat.getMediaController(this))
                .filter(new ValuePredicate(4)).map(new SwitchFunction2(20)).orElse(null);
        if (transportControls == null) {
            return false;
        }
        // The action goes out with no extras, and true only means it was sent, not that anything
        // has closed.
        transportControls.sendCustomAction(Keys.ACTION_CLOSE_SERVER, null);
        return true;
    }

    @Override // androidx.fragment.app.FragmentManager.OnBackStackChangedListener
    public final void onBackStackChanged() {
        int backStack = getSupportFragmentManager().getBackStackEntryCount();
        // Any non-zero count returns early, so the code below runs only after Back has popped the
        // about screen and left the preference root alone.
        if (backStack != 0) {
            return;
        }
        Optional.ofNullable(getSupportActionBar()).ifPresent(new ActionConsumer(1));
    }

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_settings);
        // requireViewById throws at creation if the layout lacks the toolbar, rather than failing
        // later on a null view.
        Toolbar toolbar = (Toolbar) ActivityCompat.requireViewById(this, R.id.toolbar);
        this.toolbar = toolbar;
        getDelegate().setSupportActionBar(toolbar);
        // With decor fitting turned off, the system no longer pads the content for the bars, so
        // the toolbar's inset listener has to handle those insets.
        WindowCompat.setDecorFitsSystemWindows(getWindow(), false);
        ViewCompat.setOnApplyWindowInsetsListener(this.toolbar, new MultiDispatch(2));
        // The name comes from a throwaway PreferenceManager so that defaults land in the same file
        // the preference screens read.
        String defaultSharedPreferencesName = new PreferenceManager(this).getSharedPreferencesName();
        // The flag is kept in its own private file, named after the key, apart from the
        // preferences themselves.
        SharedPreferences defaultSharedPreferences = getSharedPreferences("_has_set_default_values", 0);
        if (!defaultSharedPreferences.getBoolean("_has_set_default_values", false)) {
            PreferenceManager preferenceManager = new PreferenceManager(this);
            preferenceManager.setSharedPreferencesName(defaultSharedPreferencesName);
            preferenceManager.setSharedPreferencesMode(0);
            // Inflating the hierarchy against the named file makes each preference store its
            // default value there; the inflated tree itself is discarded.
            preferenceManager.inflateFromResource(this, R.xml.preferences, null);
            // The flag is written only after inflation succeeds, so a failure during inflation
            // means defaults are attempted again on the next launch.
            defaultSharedPreferences.edit().putBoolean("_has_set_default_values", true).apply();
        }
        Optional.ofNullable(getSupportActionBar()).ifPresent(new ActionConsumer(2));
        final FragmentManager fragmentManager = getSupportFragmentManager();
        // The listener list is created lazily and may still be null at this point.
        // Registers this activity so onBackStackChanged runs when the back stack changes.
        fragmentManager.addOnBackStackChangedListener(this);
        // Only without saved state: after recreation the fragment manager restores the existing
        // fragment, and adding another would put a second copy in the container.
        if (bundle == null) {
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.setReorderingAllowed(true);
            Bundle bundle2 = new Bundle(2);
            // The fragment reads which preference XML to inflate from this argument key.
            bundle2.putInt("PREFERENCES_RESOURCE_ID", R.xml.preferences);
            Optional.ofNullable(null).ifPresent(new PreferenceBundleWriter(0, bundle2));
            Fragment settingsPreferenceFragment = new SettingsPreferenceFragment();
            settingsPreferenceFragment.setArguments(bundle2);
            transaction.add(R.id.fragment, settingsPreferenceFragment, null);
            transaction.commit();
        }
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // The check covers a destroy that comes before onCreate assigned the toolbar, and a
        // repeated call.
        if (this.toolbar != null) {
            ViewCompat.setOnApplyWindowInsetsListener(this.toolbar, null);
            this.toolbar = null;
        }
    }

    @Override // com.dalrato.norviren.fragment.SettingsPreferenceFragment.MediaHost
    public final boolean registerCallback(android.support.v4.media.MediaBrowserCompat.ConnectionCallback preferenceListener) {
        // The outcome for a callback that is already registered is decided by the list's
        // addIfAbsent.
        return this.callbacks.addIfAbsent(preferenceListener);
    }

    @Override
    public final boolean getValue() {
        final FragmentManager fragmentManager = getSupportFragmentManager();
        // The tag lookup keeps repeated calls from stacking a second about screen; in that case
        // the method returns false.
        if (fragmentManager.findFragmentByTag("AboutFragment") != null) {
            return false;
        }
        Fragment aboutFragment = new AboutFragment();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.setReorderingAllowed(true);
        // Recording the entry lets Back return to the preferences, which brings the count seen by
        // onBackStackChanged back to zero.
        transaction.addToBackStack(null);
        transaction.replace(R.id.fragment, aboutFragment, "AboutFragment");
        // With addToBackStack called, commit returns the new back-stack entry's identifier, which
        // is zero or more, so this normally returns true.
        return transaction.commit() >= 0;
    }

    @Override // com.dalrato.norviren.fragment.SettingsPreferenceFragment.MediaHost
    public final boolean unregisterCallback(android.support.v4.media.MediaBrowserCompat.ConnectionCallback preferenceListener) {
        // Returns false when the callback was never registered.
        return this.callbacks.remove(preferenceListener);
    }
}
