package listeners;

import androidx.preference.Preference;

import crashreport.ErrorReporter;

/**
 * Change listener of a settings switch; kind picks the switch. Kind 2 is the crash-report opt-in:
 * the new value switches crash collection on or off at once, and the preference stores it.
 */
public final class PreferenceClickListener implements Preference.OnPreferenceChangeListener {
    public final int kind;

    public PreferenceClickListener(int kind) {
        this.kind = kind;
    }

    @Override
    public final boolean onPreferenceChange(Preference preference, Object newValue) {
        switch (kind) {
            default:
                ErrorReporter.getInstance().setCollectionEnabled(Boolean.TRUE.equals(newValue));
                return true;
        }
    }
}
