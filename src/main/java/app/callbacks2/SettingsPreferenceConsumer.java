/*
 * Applies one step to a preference of the settings fragment, chosen by kind. Kind 0 scrolls to a
 * preference key, and kind 1 sets the purchase title from formatted text. Kind 2 attaches the
 * click listener of kind 0, which checks the mediaHost, and any other kind attaches a
 * PreferenceClickListener2.
 */
package app.callbacks2;

import android.text.TextUtils;

import androidx.preference.Preference;

import com.dalrato.norviren.R;
import com.dalrato.norviren.fragment.SettingsPreferenceFragment;

import java.util.Objects;

import java.util.function.Consumer;

import app.format.TitleFormatter;

public final class SettingsPreferenceConsumer implements Consumer {
	public final int kind;
	public final SettingsPreferenceFragment fragment;
	public SettingsPreferenceConsumer(SettingsPreferenceFragment fragment, int kind) {
		this.kind = kind;
		this.fragment = fragment;
	}
	@Override
	public final void accept(final Object value) {
		int mode = kind;
		final SettingsPreferenceFragment host = fragment;
		switch(mode) {
		case 0: {
			final String key = (String) value;
			// Run now if the list exists, otherwise defer until it does
			host.scrollToPreference(key);
		} break;
		case 1: {
			final Preference preference = (Preference) value;
			final String title = host.getString(R.string.preference_title_purchase, TitleFormatter.format(host.requireContext()));
			// The title is set only when its text differs; TextUtils.equals compares CharSequence
			// content and treats two nulls as equal.
			if (!TextUtils.equals(title, preference.getTitle())) {
				preference.setTitle(title);
			}
		} break;
		case 2: {
			final Preference preference = (Preference) value;
			// Throws NullPointerException on a null preference before any listener is attached.
			Objects.requireNonNull(preference);
			preference.setOnPreferenceClickListener(new PreferenceClickListener(host, 0));
		} break;
		default: {
			final Preference preference = (Preference) value;
			preference.setOnPreferenceClickListener(new PreferenceClickListener2(host, 0));
		} break;
		}
	}
	@Override
	public final Consumer andThen(Consumer consumer) {
		switch(kind) {
		case 0: return Consumer.super.andThen(consumer);
		case 1: return Consumer.super.andThen(consumer);
		case 2: return Consumer.super.andThen(consumer);
		default: return Consumer.super.andThen(consumer);
		}
	}
}
