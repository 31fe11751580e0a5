package listeners;

import androidx.preference.Preference;

import com.google.firebase.analytics.FirebaseAnalytics;

import crashreport.ErrorReporter;

/**
 * Change listener of a settings switch; kind picks the switch. Kind 2 is the crash-report opt-in:
 * the new value switches crash collection on or off at once, and the preference stores it. Kind 1
 * does the same for the analytics opt-in.
 */
public final class PreferenceClickListener implements Preference.OnPreferenceChangeListener {
    public final int kind;

    public PreferenceClickListener(int kind) {
        this.kind = kind;
    }

    @Override
    public final boolean onPreferenceChange(Preference preference, Object newValue) {
        switch (kind) {
            case 1:
                FirebaseAnalytics.getInstance(preference.getContext()).setAnalyticsCollectionEnabled(Boolean.TRUE.equals(newValue));
                return true;
            default:
                ErrorReporter.getInstance().setCollectionEnabled(Boolean.TRUE.equals(newValue));
                return true;
        }
    }
}
