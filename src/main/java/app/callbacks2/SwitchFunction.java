/*
 * Maps an input to a value chosen by kind, each case being a single cast plus an accessor call.
 * Instances serve as map steps in Optional chains, such as the latency range widening in
 * CallableTask and the controller lookups in the click listeners. Kinds 0 to 28 have their own
 * cases, and any other kind takes the Pair branch. The input is cast to the type its case expects,
 * so the wrong type throws ClassCastException; inside Optional.map the input is never null.
 * andThen and compose return the interface's default composition for every kind.
 */
package app.callbacks2;

import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.util.Pair;
import android.util.Range;
import android.widget.TextView;

import app.callbacks.SettingsProvider;
import app.media.Keys;
import app.media.util.PlaybackUtils;
import com.dalrato.norviren.fragment.MainFragment;
import com.dalrato.norviren.fragment.SettingsPreferenceFragment;
import com.google.android.material.slider.Slider;

import java.time.Duration;
import java.time.Instant;

import java.util.Map;
import java.util.UUID;
import java.util.function.Function;
import java.util.function.Supplier;

import com.google.android.material.color.utilities.Scheme;
import androidx.core.view.GestureDetectorCompat;

public final class SwitchFunction implements Function {
    /**
     * Fixed at construction; the same value selects the branch in apply, andThen and compose.
     */
    public final int kind;

    public SwitchFunction(int kind) {
        this.kind = kind;
    }

    @Override
    public final Function andThen(Function function) {
        switch (this.kind) {
            case 0:
                return Function.super.andThen(function);
            case 1:
                return Function.super.andThen(function);
            case 2:
                return Function.super.andThen(function);
            case 3:
                return Function.super.andThen(function);
            case 4:
                return Function.super.andThen(function);
            case 5:
                return Function.super.andThen(function);
            case 6:
                return Function.super.andThen(function);
            case 7:
                return Function.super.andThen(function);
            case 8:
                return Function.super.andThen(function);
            case 9:
                return Function.super.andThen(function);
            case 10:
                return Function.super.andThen(function);
            case 11:
                return Function.super.andThen(function);
            case 12:
                return Function.super.andThen(function);
            case 13:
                return Function.super.andThen(function);
            case 14:
                return Function.super.andThen(function);
            case 15:
                return Function.super.andThen(function);
            case 16:
                return Function.super.andThen(function);
            case 17:
                return Function.super.andThen(function);
            case 18:
                return Function.super.andThen(function);
            case 19:
                return Function.super.andThen(function);
            case 20:
                return Function.super.andThen(function);
            case 21:
                return Function.super.andThen(function);
            case 22:
                return Function.super.andThen(function);
            case 23:
                return Function.super.andThen(function);
            case 24:
                return Function.super.andThen(function);
            case 25:
                return Function.super.andThen(function);
            case 26:
                return Function.super.andThen(function);
            case 27:
                return Function.super.andThen(function);
            case 28:
                return Function.super.andThen(function);
            default:
                return Function.super.andThen(function);
        }
    }

    @Override
    public final Object apply(Object obj) {
        // In an Optional.map chain a null result becomes an empty Optional, so cases such as 3, 7
        // and 22 end the chain when the data is absent.
        switch (this.kind) {
            case 0:
                // Kind 27 performs the same lookup.
                return PlaybackUtils.getRatingType((Bundle)obj);
            case 1:
                return ((MediaControllerCompat)obj).getMetadata();
            case 2:
                return ((TextView)obj).getContext();
            case 3:
                return ((PlaybackStateCompat)obj).getExtras();
            case 4:
                return ((SettingsProvider)obj).getSettings();
            case 5: {
                SharedPreferences sharedPreferences = (SharedPreferences)obj;
                int tagIndex = MainFragment.TAG_INDEX;
                // Yields false when the key has never been written.
                return sharedPreferences.getBoolean("STATUS_BAR_TAP_TARGET_SHOWN", false);
            }
            case 6:
                return ((MainFragment.ToolbarHost)obj).getToolbar();
            case 7:
                // Kinds 8 and 13 return the same extras.
                return ((MediaControllerCompat)obj).getExtras();
            case 8:
                return ((MediaControllerCompat)obj).getExtras();
            case 9: {
                Bundle bundle = (Bundle)obj;
                int tagIndex = MainFragment.TAG_INDEX;
                // Bundle.getInt returns 0 when the key is absent, so a missing volume reads as 0.
                return bundle.getInt(Keys.EXTRA_VOLUME_KEY);
            }
            case 10:
                // Boxed as Integer. 0 is STATE_NONE, which FragmentClickListener treats as the
                // signal to run the main action.
                return ((PlaybackStateCompat)obj).getState();
            case 11: {
                CharSequence charSequence = (CharSequence)obj;
                int tagIndex = MainFragment.TAG_INDEX;
                return charSequence.toString();
            }
            case 12:
                // Kind 24 is identical.
                return ((MediaControllerCompat)obj).getPlaybackState();
            case 13:
                return ((MediaControllerCompat)obj).getExtras();
            case 14:
                // Kind 20 is identical.
                return ((MediaControllerCompat)obj).getTransportControls();
            case 15:
                // Throws IllegalArgumentException when the string is not in UUID form.
                return UUID.fromString((java.lang.String)obj);
            case 16:
                // The slider value is returned boxed as a Float.
                return ((Slider)obj).getValue();
            case 17:
                // Returns the scheme's inverse surface color as a boxed int.
                return ((Scheme)obj).getInverseSurface();
            case 18: {
                Instant instant = (Instant)obj;
                int tagIndex = MainFragment.TAG_INDEX;
                // Time elapsed from the instant until now; an instant in the future gives a
                // negative Duration.
                return Duration.between(instant, Instant.now());
            }
            case 19: {
                Range range = (Range)obj;
                int tagIndex = MainFragment.TAG_INDEX;
                // Narrows a Range of Double to a Range of Float, so the bounds lose precision; for
                // example, 0.1 becomes the nearest float. Rounding keeps lower <= upper, so
                // Range.create still accepts the result.
                return Range.create(((Double)range.getLower()).floatValue(), ((Double)range.getUpper()).floatValue());
            }
            case 20:
                return ((MediaControllerCompat)obj).getTransportControls();
            case 21:
                // The supplier's result must be a GestureDetectorCompat, otherwise this throws
                // ClassCastException.
                return ((GestureDetectorCompat)((Supplier)obj).get());
            case 22: {
                Bundle bundle2 = (Bundle)obj;
                int requestCode = com.dalrato.norviren.fragment.UriResultReceiver.NO_REQUEST_CODE;
                // Null when the bundle holds no Uri under this key.
                return (Uri)bundle2.getParcelable(Keys.EXTRA_URI_KEY);
            }
            case 23: {
                Range range2 = (Range)obj;
                int requestCode = com.dalrato.norviren.fragment.UriResultReceiver.NO_REQUEST_CODE;
                // Only the lower bound is used; the input's upper bound has no effect on the
                // result.
                float nextUp = ((Double)range2.getLower()).floatValue();
                float inc = nextUp;
                // Widen the range until the upper bound differs from the lower one
                do {
                    // Math.nextUp guarantees a strictly larger finite float where adding 1e-5
                    // would round away, so the loop normally ends after one pass. For lower 0.5,
                    // max(0.50001f, 0.50000006f) gives 0.50001f and the range [0.5, 0.50001]. For
                    // lower 1e8 the sum rounds back to 1e8, and nextUp supplies 100000008.
                    inc = Math.max(inc + 1e-05F, Math.nextUp(inc));
                } while (nextUp == inc);
                return Range.create(nextUp, inc);
            }
            case 24:
                return ((MediaControllerCompat)obj).getPlaybackState();
            case 25: {
                Bundle bundle3 = (Bundle)obj;
                Map<Integer, Integer> outputKeyMap = SettingsPreferenceFragment.externalOutputKeyMap;
                // False when the transcoding key is absent.
                return bundle3.getBoolean(Keys.EXTRA_TRANSCODING_KEY);
            }
            case 26:
                // Kind 28 is identical.
                return ((SettingsPreferenceFragment.MediaHost)obj).getMediaControllerCompat();
            case 27:
                return PlaybackUtils.getRatingType((Bundle)obj);
            case 28:
                return ((SettingsPreferenceFragment.MediaHost)obj).getMediaControllerCompat();
            default: {
                Pair pair = (Pair)obj;
                Map<Integer, Integer> outputKeyMap = SettingsPreferenceFragment.externalOutputKeyMap;
                // pair.first must be a String or null, otherwise the cast throws.
                return (java.lang.String)pair.first;
            }
        }
    }

    @Override
    public final Function compose(Function function) {
        switch (this.kind) {
            case 0:
                return Function.super.compose(function);
            case 1:
                return Function.super.compose(function);
            case 2:
                return Function.super.compose(function);
            case 3:
                return Function.super.compose(function);
            case 4:
                return Function.super.compose(function);
            case 5:
                return Function.super.compose(function);
            case 6:
                return Function.super.compose(function);
            case 7:
                return Function.super.compose(function);
            case 8:
                return Function.super.compose(function);
            case 9:
                return Function.super.compose(function);
            case 10:
                return Function.super.compose(function);
            case 11:
                return Function.super.compose(function);
            case 12:
                return Function.super.compose(function);
            case 13:
                return Function.super.compose(function);
            case 14:
                return Function.super.compose(function);
            case 15:
                return Function.super.compose(function);
            case 16:
                return Function.super.compose(function);
            case 17:
                return Function.super.compose(function);
            case 18:
                return Function.super.compose(function);
            case 19:
                return Function.super.compose(function);
            case 20:
                return Function.super.compose(function);
            case 21:
                return Function.super.compose(function);
            case 22:
                return Function.super.compose(function);
            case 23:
                return Function.super.compose(function);
            case 24:
                return Function.super.compose(function);
            case 25:
                return Function.super.compose(function);
            case 26:
                return Function.super.compose(function);
            case 27:
                return Function.super.compose(function);
            case 28:
                return Function.super.compose(function);
            default:
                return Function.super.compose(function);
        }
    }
}
