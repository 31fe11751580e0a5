/*
 * Base activity that keeps a record of night-mode bits, listens for preference changes only while
 * started, and returns a colour scheme for the recorded mode. onCreate and onStop record the
 * current night bits. onStart compares them with the live configuration, and getSettings reads
 * them to choose between the dark and light schemes. showDialog shows a dialog under the single
 * "DIALOG" tag, removing any earlier fragment tagged the same way first.
 */
package app.callbacks;

import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.dalrato.norviren.R;

import java.util.Optional;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentTransaction;
import com.google.android.material.color.utilities.Scheme;
import app.prefs.PreferenceStore;

public abstract class ThemedActivity extends AppCompatActivity implements SettingsProvider {
    /**
     * getSettings returns this when the recorded mode is night; it stays null until something
     * assigns it.
     */
    public Scheme darkTheme;
    public Scheme lightTheme;
    /**
     * Registered in onStart and unregistered in onStop, so preference callbacks arrive only while
     * the activity is started.
     */
    public final PrefsChangeListener prefsListener = new PrefsChangeListener(this);
    // Night-mode bits (uiMode & 48) last applied to this activity
    public int uiMode;

    /**
     * The tag is mapped through SwitchFunction kind 0 with this manager, and a non-null result is
     * removed in the same transaction as the new dialog. The transaction goes on the back stack,
     * so Back undoes both steps together. The return value is the back stack identifier of the
     * committed transaction.
     */
    public final int showDialog(FragmentManager fragmentManager, DialogFragment dialogHost) {
        // Throws NullPointerException at once for a null manager.
        fragmentManager.getClass();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        Optional.ofNullable("DIALOG").map(new SwitchFunction(0, fragmentManager)).ifPresent(new DispatchConsumer(0, transaction));
        transaction.addToBackStack(null);
        transaction.setReorderingAllowed(true);
        return dialogHost.show(transaction, "DIALOG");
    }

    @Override 
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // 48 masks the night-mode bits of uiMode, leaving 16 for day, 32 for night, or 0 when
        // undefined.
        this.uiMode = getResources().getConfiguration().uiMode & 48;
    }

    @Override
    public void onStart() {
        try {
            PreferenceStore.fromContext(this).prefs.registerOnSharedPreferenceChangeListener(this.prefsListener);
            Resources resources = getResources();
            Configuration configuration = resources.getConfiguration();
            int i = configuration.uiMode & 48;
            int i2 = this.uiMode;
            // When the bits differ, the recorded bits are written back into the resources and the
            // live bits become the new record. Stored 16 with live 32, for example, pushes 16 into
            // the configuration and records 32. The finally block makes super.onStart run even if
            // this work throws.
            if (i2 != i) {
                Configuration configuration2 = new Configuration(configuration);
                configuration2.uiMode = (configuration2.uiMode & ~48) | i2;
                resources.updateConfiguration(configuration2, resources.getDisplayMetrics());
                this.uiMode = i;
            }
        } finally {
            super.onStart();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        PreferenceStore.fromContext(this).prefs.unregisterOnSharedPreferenceChangeListener(this.prefsListener);
        this.uiMode = getResources().getConfiguration().uiMode & 48;
    }

    @Override
    public final Scheme getSettings() {
        // Only 32, the night flag, selects the dark scheme; 16 and 0 both select the light one.
        int themeResId = 32 == this.uiMode ? R.style.Theme_Dark : R.style.Theme_Light;
        if (themeResId == R.style.Theme_Light) {
            return this.lightTheme;
        }
        if (themeResId == R.style.Theme_Dark) {
            return this.darkTheme;
        }
        throw new IllegalArgumentException();
    }
}
