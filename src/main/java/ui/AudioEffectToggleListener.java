/*
 * Sends the media session a command that enables or disables one audio effect, wrapping the flag
 * in nested bundles keyed first by the extras key, then by the effect's type UUID.
 */
package ui;

import android.os.Bundle;
import android.support.v4.media.session.MediaControllerCompat;
import android.view.MenuItem;

import com.dalrato.norviren.fragment.MainFragment;

import java.util.UUID;

import app.media.Keys;

/**
 * Turns one audio effect on or off from the effects context menu, as the effect's own switch does.
 */
public final class AudioEffectToggleListener implements MenuItem.OnMenuItemClickListener {
	public final MainFragment fragment;
	public final boolean enable;
	public final UUID type;

	public AudioEffectToggleListener(MainFragment fragment, boolean enable, UUID type) {
		this.fragment = fragment;
		this.enable = enable;
		this.type = type;
	}

	@Override
	public final boolean onMenuItemClick(MenuItem item) {
		final MediaControllerCompat controller = fragment.getMediaController();
		// Without a connected controller nothing is sent, and false reports the click as
		// unhandled.
		if (controller == null) {
			return false;
		}
		final Bundle properties = new Bundle(1);
		properties.putBoolean("ENABLED", enable);
		final Bundle effectBundle = new Bundle(1);
		effectBundle.putBundle(type.toString(), properties);
		final Bundle extras = new Bundle(1);
		extras.putBundle(Keys.EXTRA_AUDIO_EFFECT_PROPERTIES_KEY, effectBundle);
		controller.sendCommand(Keys.COMMAND_SET_AUDIO_EFFECT_PROPERTIES, extras, null);
		// True marks the click as consumed; no reply is awaited, since the result receiver is
		// null.
		return true;
	}
}
