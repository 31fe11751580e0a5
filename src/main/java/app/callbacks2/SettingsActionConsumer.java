/*
 * Performs one setup or teardown step on the settings fragment, chosen by kind, and casts the
 * value to what that step expects. The steps unregister the media callback from a controller and
 * attach click listeners to preferences. They also set the about summary, show or hide a
 * preference by a config flag, and map a preference key to an external output entry. The last two
 * bind text to the play store preference and pass a Uri to a dispatcher along with the fragment's
 * context.
 */
package app.callbacks2;

import android.net.Uri;
import android.support.v4.media.session.MediaControllerCompat;
import android.util.Pair;

import androidx.preference.Preference;

import com.dalrato.norviren.R;
import com.dalrato.norviren.fragment.AboutFragment;
import com.dalrato.norviren.fragment.SettingsPreferenceFragment;

import java.util.Objects;
import java.util.Optional;

import java.util.function.Consumer;

import app.callbacks.CastFunction;
import app.callbacks.DispatchConsumer;
import config.Config;
import config.ConfigKey;
import util.OptionalHelper;

public final class SettingsActionConsumer implements Consumer {
	public final int kind;
	public final SettingsPreferenceFragment fragment;
	public SettingsActionConsumer(SettingsPreferenceFragment fragment, int kind) {
		this.kind = kind;
		this.fragment = fragment;
	}
	@Override
	public final void accept(final Object value) {
		int mode = kind;
		final SettingsPreferenceFragment host = fragment;
		switch(mode) {
		case 0: {
			final MediaControllerCompat controller = (MediaControllerCompat) value;
			controller.unregisterCallback(host.mediaCallback);
		} break;
		case 1: {
			final Pair<Preference, ConfigKey> pair = (Pair<Preference, ConfigKey>) value;
			// requireNonNull throws on a null pair before its fields are read; a null preference
			// inside the pair fails only at the listener call.
			final Preference preference = Objects.requireNonNull(pair).first;
			final ConfigKey key = pair.second;
			preference.setOnPreferenceClickListener(new UriPreferenceClickListener(host, key));
		} break;
		case 2: {
			final Preference preference = (Preference) value;
			preference.setOnPreferenceClickListener(new PreferenceClickListener(host, 2));
			// A null subtitle, or a mapping step that yields null, falls back to the summary "?".
			final CharSequence summary = (CharSequence) Optional.ofNullable(AboutFragment.buildSubtitle()).map(new MappingFunction(2)).orElse("?");
			preference.setSummary(summary);
		} break;
		case 3: {
			final Preference preference = (Preference) value;
			final boolean visible = Config.isEnabled(ConfigKey.TRANSCODER_MEDIA_MUXER_FILE_DESCRIPTOR_ALLOWED);
			// Compares first, so a preference whose visibility already matches is left untouched.
			if (preference.isVisible() != visible) {
				preference.setVisible(visible);
				// Let the adapter resync after the visibility change
			}
			// The listener is attached whether or not the preference ends up visible.
			preference.setOnPreferenceClickListener(new PreferenceClickListener2(host, 1));
		} break;
		case 4: {
			final Preference preference = (Preference) value;
			final String key = preference.getKey();
			// Only the first map entry that passes the key predicate is used; when none match,
			// nothing is applied to the preference.
			SettingsPreferenceFragment.externalOutputKeyMap.entrySet().stream().filter(new PreferenceKeyPredicate(host, key)).mapToInt(new ToIntMapper(0)).findFirst().ifPresent(new IntArgConsumer(0, preference));
		} break;
		case 5: {
			final String text = (String) value;
			// A missing play store preference leaves the Optional empty, and no text is bound.
			final Optional<Preference> playStore = OptionalHelper.castOptional(Preference.class, 7, Optional.ofNullable(host.findPreference(host.getString(R.string.preference_key_play_store))));
			playStore.map(new CastFunction(Preference.class, 8)).ifPresent(new ViewBinder(host, 3, text));
		} break;
		default: {
			final Uri uri = (Uri) value;
			// Skipped when the fragment has no context, for example when it is not attached.
			Optional.ofNullable(host.getContext()).ifPresent(new DispatchConsumer(9, uri));
		} break;
		}
	}
	@Override
	public final Consumer andThen(Consumer consumer) {
		switch(kind) {
		case 0: return Consumer.super.andThen(consumer);
		case 1: return Consumer.super.andThen(consumer);
		case 2: return Consumer.super.andThen(consumer);
		case 3: return Consumer.super.andThen(consumer);
		case 4: return Consumer.super.andThen(consumer);
		case 5: return Consumer.super.andThen(consumer);
		default: return Consumer.super.andThen(consumer);
		}
	}
}
