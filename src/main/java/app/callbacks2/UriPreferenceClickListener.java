/*
 * Click listener that resolves a config key against the current audio capabilities into URI text,
 * parses it, and hands the URI to SettingsActionConsumer kind 6 only if TypeCheckPredicate kind 16
 * accepts it.
 */
package app.callbacks2;

import android.net.Uri;

import androidx.preference.Preference;

import com.dalrato.norviren.fragment.SettingsPreferenceFragment;

import app.callbacks.TypeCheckPredicate;
import audio.AudioCapabilities;
import config.Config;
import config.ConfigKey;

import java.util.Optional;

public final class UriPreferenceClickListener implements Preference.OnPreferenceClickListener {
    public final ConfigKey resolver;
    public final SettingsPreferenceFragment fragment;

    public UriPreferenceClickListener(SettingsPreferenceFragment fragment, ConfigKey resolver) {
        this.fragment = fragment;
        this.resolver = resolver;
    }

    @Override
    public final boolean onPreferenceClick(Preference preference) {
        final var caps = AudioCapabilities.current();
        final var uriText = Config.resolve(this.resolver, caps);

        // Uri.parse throws NullPointerException if the resolved text is null.
        Optional.of(Uri.parse(uriText))
                .filter(new TypeCheckPredicate(16))
                .ifPresent(new SettingsActionConsumer(this.fragment, 6));

        // Returning true marks the click as handled whether or not the URI passed the filter.
        return true;
    }
}
