/*
 * One Function class whose mapping is chosen by kind, for use in Optional and Stream chains. Cases
 * read playback state, extras, transport controls and rating type from media session objects,
 * fetch preference stores and server names from a Context, trim or parse strings, and build
 * ranges. Several kinds share a body, such as 2, 13 and 14 or 18 and 19, so callers may pass
 * different codes for the same lookup. Any kind outside 0 to 28 reads an Identifiable's id.
 */
package app.callbacks2;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.util.Range;

import com.dalrato.norviren.fragment.MainFragment;
import com.dalrato.norviren.fragment.SettingsPreferenceFragment;
import com.dalrato.norviren.service.RaopMediaBrowserService;
import com.dalrato.norviren.widget.TextInputEditText2;

import app.callbacks.SettingsProvider;
import app.media.Keys;
import app.media.util.PlaybackUtils;
import app.prefs.PreferenceStore;
import identity.Identifiable;
import com.google.android.material.color.utilities.Scheme;

import java.util.UUID;
import java.util.function.Function;

public final class ValueExtractorFunction implements Function {
    public final int kind;

    public ValueExtractorFunction(int kind) {
        this.kind = kind;
    }

    @Override
    public final Object apply(Object obj) {
        return switch (this.kind) {
            case 0 -> ((PlaybackStateCompat) obj).getState();
            case 1 -> ((MediaControllerCompat) obj).getPlaybackState();
            case 2 -> PreferenceStore.fromContext((Context) obj);
            case 3 -> ((MediaControllerCompat) obj).getTransportControls();
            case 4 -> ((SettingsProvider) obj).getSettings();
            case 5 -> ((String) obj).trim();
            case 6 -> ((PlaybackStateCompat) obj).getExtras();
            case 7 -> PlaybackUtils.getRatingType((Bundle) obj);
            case 8 -> {
                final var icon = (MainFragment.PlayPauseIcon) obj;
                // An icon counts as playing when it shows pause or animates toward pause;
                // PlayPauseIconUpdater compares this with the wanted state.
                yield (icon == MainFragment.PlayPauseIcon.STATIC_PAUSE)
                        || (icon == MainFragment.PlayPauseIcon.ANIMATED_PLAY_PAUSE);
            }
            case 9 -> ((TextInputEditText2) obj).hasFocus();
            case 10 -> RaopMediaBrowserService.getServerName((Context) obj);
            // Malformed text throws IllegalArgumentException.
            case 11 -> UUID.fromString((String) obj);
            case 12 -> {
                final var absPosSeconds = (Float) obj;
                // Negative positions clamp to zero, e.g. -1.5 becomes 0.0, while NaN passes
                // through Math.max unchanged.
                yield Math.max(0f, absPosSeconds);
            }
            case 13 -> PreferenceStore.fromContext((Context) obj);
            case 14 -> PreferenceStore.fromContext((Context) obj);
            case 15 -> ((Scheme) obj).getPrimary();
            case 16 -> ((Bundle) obj).getDoubleArray("USER_LATENCY_RANGE");
            case 17 -> {
                // The bounds may come in either order, and sorting them keeps Range.create from
                // rejecting lower above upper; e.g. {0.5, -0.2} gives the range from -0.2 to 0.5.
                // The array needs at least two elements.
                final var bounds = (double[]) obj;
                yield Range.create(
                        Math.min(bounds[0], bounds[1]),
                        Math.max(bounds[0], bounds[1])
                );
            }
            case 18, 19 -> ((MediaControllerCompat) obj).getTransportControls();
            case 20 -> {
                final var range = (Range) obj;
                // Widens a Float range to Double; a range holding other types throws
                // ClassCastException.
                yield Range.create(
                        ((Float) range.getLower()).doubleValue(),
                        ((Float) range.getUpper()).doubleValue()
                );
            }
            case 21 -> ((Context) obj).getContentResolver();
            // getParcelable returns null when the bundle has no URI under that key.
            case 22 -> (Uri) ((Bundle) obj).getParcelable(Keys.EXTRA_URI_KEY);
            case 23 -> ((SettingsPreferenceFragment.MediaHost) obj).getMediaControllerCompat();
            case 24 -> ((PlaybackStateCompat) obj).getExtras();
            case 25 -> ((MediaControllerCompat) obj).getExtras();
            case 26 -> ((SettingsPreferenceFragment.MediaHost) obj).getMediaControllerCompat();
            case 27 -> PlaybackUtils.getRatingType((Bundle) obj);
            case 28 -> ((MediaControllerCompat) obj).getExtras();

            default -> ((Identifiable) obj).getId();
        };
    }

    @Override
    public final Function compose(Function before) {
        return Function.super.compose(before);
    }

    @Override
    public final Function andThen(Function after) {
        return Function.super.andThen(after);
    }
}
