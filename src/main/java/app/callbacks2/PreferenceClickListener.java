/*
 * Handles preference clicks in the settings fragment, with kind choosing the check run against its
 * mediaHost. Kind 0 shows the settings dialog unless the chained lookup yields true, and always
 * reports the click as handled. Kind 1 shows the dialog the same way, but reports the click
 * unhandled when the lookup is true. Other kinds return the result of a PreferenceFunction built
 * on the host.
 */
package app.callbacks2;

import androidx.preference.Preference;

import com.dalrato.norviren.fragment.SettingsPreferenceFragment;

import java.util.Optional;

public final class PreferenceClickListener implements Preference.OnPreferenceClickListener {
	public final int kind;
	public final SettingsPreferenceFragment fragment;
	public PreferenceClickListener(SettingsPreferenceFragment fragment, int kind) {
		this.kind = kind;
		this.fragment = fragment;
	}
	@Override
	public final boolean onPreferenceClick(final Preference preference) {
		int mode = kind;
		final SettingsPreferenceFragment host = fragment;
		boolean handled = true;
		switch(mode) {
		case 0: {
			// A null mediaHost, or any step that comes up empty, falls back to false, so the
			// dialog is shown.
			final boolean active = (Boolean) Optional.ofNullable(host.mediaHost).map(new ValueExtractorFunction(26)).map(new MappingFunction(4)).flatMap(new ValueExtractorFunction(27)).orElse(Boolean.FALSE);
			if (!active) host.showDialogInSettings();
		} break;
		case 1: {
			final boolean active = (Boolean) Optional.ofNullable(host.mediaHost).map(new MappingFunction(5)).map(new ValueExtractorFunction(28)).flatMap(new MappingFunction(6)).orElse(Boolean.FALSE);
			if (!active) {
				host.showDialogInSettings();
			}
			else {
				handled = false;
			}
		} break;
		default: {
			handled = (Boolean) Optional.ofNullable(host.mediaHost).map(new PreferenceFunction(host, 1)).orElse(Boolean.FALSE);
		} break;
		}
		return handled;
	}
}
