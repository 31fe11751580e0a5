/*
 * Maps an input object to one of its properties, with kind choosing both the input type expected
 * and the property read. MediaControllerCompat inputs give playback state, metadata, extras or
 * transport controls. Metadata gives duration, title or album. Bundles of extras give flags,
 * counts, names, latency or string arrays. Layers and image views give drawables, and a Context
 * gives resources or a transition inflater. Several kinds repeat the same lookup, and any kind not
 * listed reads a boolean flag from SharedPreferences. Null results, such as a missing playback
 * state, are returned unchanged.
 */
package app.callbacks2;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaControllerCompat;

import com.dalrato.norviren.R;
import com.dalrato.norviren.widget.TextInputEditText2;

import java.util.function.Function;

import app.media.Keys;
import android.widget.ImageView;

import androidx.transition.TransitionInflater;

public final class MediaPropertyFunction implements Function {
	public final int kind;
	public MediaPropertyFunction(int kind) {
		this.kind = kind;
	}
	@Override
	public final Object apply(final Object input) {
		int mode = kind;
		// Starts true and is cleared only by the checks in kinds 4 and 10.
		boolean result = true;
		switch(mode) {
		// Kinds 0, 1, 5, 8, 19, 22 and 28 all read the playback state and differ only by index.
		case 0: return (((MediaControllerCompat) input)).getPlaybackState();
		case 1: return (((MediaControllerCompat) input)).getPlaybackState();
		case 2: return (((Context) input)).getResources();
		// Kinds 3 and 9 both return the current metadata, which may be null.
		case 3: return (((MediaControllerCompat) input)).getMetadata();
		case 4: {
			final TextInputEditText2 editText = (TextInputEditText2) input;
			// True only when the field is focusable and does not hold focus; a focused field, or
			// one that is not focusable, yields false.
			result = !editText.isFocusable() || editText.hasFocus() ? false : result;
			return result;
		}
		case 5: return (((MediaControllerCompat) input)).getPlaybackState();
		case 6: {
			final MediaMetadataCompat metadata = (MediaMetadataCompat) input;
			// Returns 0 when the duration key is absent; kind 10 separately checks that the key is
			// present and the value is not negative.
			return (metadata).getLong("android.media.metadata.DURATION");
		}
		// Returns an inflater rather than a transition, so the caller picks the resource to
		// inflate.
		case 7: return TransitionInflater.from((Context) input);
		case 8: return (((MediaControllerCompat) input)).getPlaybackState();
		case 9: return (((MediaControllerCompat) input)).getMetadata();
		case 10: {
			final MediaMetadataCompat metadata = (MediaMetadataCompat) input;
			// True only when a duration is stored and is zero or more: a stored -1 gives false, 0
			// gives true, and a missing key gives false.
			result = metadata.containsKey("android.media.metadata.DURATION") && (metadata).getLong("android.media.metadata.DURATION") >= 0L ? result : false;
			return result;
		}
		case 11: {
			final Bundle extras = (Bundle) input;
			// For the Bundle kinds, a missing key yields false here, 0 for the counts, 0.0 for the
			// latency and null for strings and arrays; only a null Bundle throws.
			return extras.getBoolean(Keys.EXTRA_AUDIO_EFFECTS_ENABLED_KEY);
		}
		case 12: return (((MediaControllerCompat) input)).getTransportControls();
		case 13: {
			final Bundle extras = (Bundle) input;
			// Kinds 13 and 14 read the available and the enabled effect types from separate keys.
			return extras.getStringArray(Keys.EXTRA_AUDIO_EFFECT_TYPES_AVAILABLE_KEY);
		}
		case 14: {
			final Bundle extras = (Bundle) input;
			return extras.getStringArray(Keys.EXTRA_AUDIO_EFFECT_TYPES_ENABLED_KEY);
		}
		// Kinds 15 and 23 return the same controller extras.
		case 15: return (((MediaControllerCompat) input)).getExtras();
		case 16: {
			final LayerDrawable layers = (LayerDrawable) input;
			// findDrawableByLayerId returns null when no layer has that id, so kinds 16 and 17 can
			// return null.
			return (layers).findDrawableByLayerId(R.id.speaker);
		}
		case 17: {
			final LayerDrawable layers = (LayerDrawable) input;
			return (layers).findDrawableByLayerId(R.id.indicator);
		}
		case 18: {
			// Returns null for an ImageView that has no drawable set.
			return (((ImageView) input)).getDrawable();
		}
		case 19: return (((MediaControllerCompat) input)).getPlaybackState();
		case 20: {
			final Bundle extras = (Bundle) input;
			// Kinds 20 and 26 read the same channel count, returned boxed as a Long.
			return extras.getLong(Keys.EXTRA_OPEN_CLIENT_CHANNEL_COUNT_KEY);
		}
		case 21: {
			final Bundle extras = (Bundle) input;
			return extras.getString(Keys.EXTRA_SERVER_NAME_KEY);
		}
		case 22: return (((MediaControllerCompat) input)).getPlaybackState();
		case 23: return (((MediaControllerCompat) input)).getExtras();
		case 24: {
			final MediaMetadataCompat metadata = (MediaMetadataCompat) input;
			// Title and album come back as String, or null if the metadata lacks them.
			return (metadata).getString("android.media.metadata.TITLE");
		}
		case 25: {
			final MediaMetadataCompat metadata = (MediaMetadataCompat) input;
			return (metadata).getString("android.media.metadata.ALBUM");
		}
		case 26: {
			final Bundle extras = (Bundle) input;
			return extras.getLong(Keys.EXTRA_OPEN_CLIENT_CHANNEL_COUNT_KEY);
		}
		case 27: {
			final Bundle extras = (Bundle) input;
			// The latency comes back boxed as a Double, in seconds.
			return extras.getDouble(Keys.EXTRA_USER_LATENCY_SECONDS_KEY);
		}
		case 28: return (((MediaControllerCompat) input)).getPlaybackState();
		}
		// Reached by any kind below 0 or above 28; the input must then be SharedPreferences, and
		// an unset flag reads as false.
		final SharedPreferences preferences = (SharedPreferences) input;
		return preferences.getBoolean("PLAYING_TAP_TARGET_SEQUENCE_SHOWN", false);
	}
	@Override
	public final Function compose(Function function) {
		switch(kind) {
		case 0: return Function.super.compose(function);
		case 1: return Function.super.compose(function);
		case 2: return Function.super.compose(function);
		case 3: return Function.super.compose(function);
		case 4: return Function.super.compose(function);
		case 5: return Function.super.compose(function);
		case 6: return Function.super.compose(function);
		case 7: return Function.super.compose(function);
		case 8: return Function.super.compose(function);
		case 9: return Function.super.compose(function);
		case 10: return Function.super.compose(function);
		case 11: return Function.super.compose(function);
		case 12: return Function.super.compose(function);
		case 13: return Function.super.compose(function);
		case 14: return Function.super.compose(function);
		case 15: return Function.super.compose(function);
		case 16: return Function.super.compose(function);
		case 17: return Function.super.compose(function);
		case 18: return Function.super.compose(function);
		case 19: return Function.super.compose(function);
		case 20: return Function.super.compose(function);
		case 21: return Function.super.compose(function);
		case 22: return Function.super.compose(function);
		case 23: return Function.super.compose(function);
		case 24: return Function.super.compose(function);
		case 25: return Function.super.compose(function);
		case 26: return Function.super.compose(function);
		case 27: return Function.super.compose(function);
		case 28: return Function.super.compose(function);
		default: return Function.super.compose(function);
		}
	}
	@Override
	public final Function andThen(Function function) {
		switch(kind) {
		case 0: return Function.super.andThen(function);
		case 1: return Function.super.andThen(function);
		case 2: return Function.super.andThen(function);
		case 3: return Function.super.andThen(function);
		case 4: return Function.super.andThen(function);
		case 5: return Function.super.andThen(function);
		case 6: return Function.super.andThen(function);
		case 7: return Function.super.andThen(function);
		case 8: return Function.super.andThen(function);
		case 9: return Function.super.andThen(function);
		case 10: return Function.super.andThen(function);
		case 11: return Function.super.andThen(function);
		case 12: return Function.super.andThen(function);
		case 13: return Function.super.andThen(function);
		case 14: return Function.super.andThen(function);
		case 15: return Function.super.andThen(function);
		case 16: return Function.super.andThen(function);
		case 17: return Function.super.andThen(function);
		case 18: return Function.super.andThen(function);
		case 19: return Function.super.andThen(function);
		case 20: return Function.super.andThen(function);
		case 21: return Function.super.andThen(function);
		case 22: return Function.super.andThen(function);
		case 23: return Function.super.andThen(function);
		case 24: return Function.super.andThen(function);
		case 25: return Function.super.andThen(function);
		case 26: return Function.super.andThen(function);
		case 27: return Function.super.andThen(function);
		case 28: return Function.super.andThen(function);
		default: return Function.super.andThen(function);
		}
	}
}
