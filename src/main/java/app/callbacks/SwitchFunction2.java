/*
 * Maps one value to another, with the mapping chosen by the kind given at construction, so one
 * class can serve many stream or Optional lookups. Most branches read a single property from a
 * media controller, bundle, menu item, swatch, JSON object or preferences object. Others parse or
 * test a registration state, or convert a color, unit, string or array. Several kinds share
 * identical bodies, for example transport controls, extras, playback state and rating type, so
 * different kinds can give the same result. An instance holds no state other than kind, so it can
 * be reused across calls.
 */
package app.callbacks;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.media.session.MediaControllerCompat;
import android.text.style.ForegroundColorSpan;
import android.view.MenuItem;
import android.widget.TextView;

import com.dalrato.norviren.activity.MainActivity;
import com.dalrato.norviren.fragment.AboutFragment;
import com.dalrato.norviren.service.RaopServer.RegistrationState;
import com.google.android.material.appbar.MaterialToolbar;

import app.callbacks2.ControllerSource;
import app.media.ValueExtractor;
import app.media.util.PlaybackUtils;
import androidx.core.content.pm.ShortcutInfoCompat;
import config.Config;
import config.ConfigKey;
import androidx.palette.graphics.Palette;

import java.time.temporal.ChronoUnit;
import java.util.Optional;

import java.util.Arrays;
import java.util.Set;
import java.util.function.Function;

import org.json.JSONObject;

/** Function whose mapping is selected by {@code kind}. */
public final class SwitchFunction2 implements Function {
    /**
     * Values 0 to 28 have their own branch; any other value, negatives included, returns the
     * controller's metadata, and the input must match the type that branch casts to.
     */
    public final int kind;

    public SwitchFunction2(int kind) {
        this.kind = kind;
    }

    @Override
    public final Function andThen(Function function) {
        // Every kind defers to the interface's default andThen, so chaining works the same
        // whatever the kind.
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
    public final Object apply(Object t) {
        int i = this.kind;
        // Only kind 14 assigns this; it stays null when parsing fails, and that null becomes the
        // result.
        RegistrationState parsedState = null;
        switch (i) {
            case 0:
                // The platform returns null when the item has no action view, so callers wrapping
                // this in Optional.map get an empty result.
                return ((MenuItem) t).getActionView();
            case 1:
                // Kinds 2, 3 and 20 repeat this body exactly.
                return ((MediaControllerCompat) t).getTransportControls();
            case 2:
                return ((MediaControllerCompat) t).getTransportControls();
            case 3:
                return ((MediaControllerCompat) t).getTransportControls();
            case 4:
                // Kinds 10 and 17 repeat this same extras lookup.
                return ((MediaControllerCompat) t).getExtras();
            case 5:
                // Kinds 8, 15 and 28 repeat this same call.
                return PlaybackUtils.getRatingType((Bundle) t);
            case 6:
                // Unboxing a null Integer throws NullPointerException; the int is used as the
                // span's color.
                return new ForegroundColorSpan(((Integer) t).intValue());
            case 7:
                return ((MediaControllerCompat) t).getPlaybackState();
            case 8:
                return PlaybackUtils.getRatingType((Bundle) t);
            case 9:
                SharedPreferences sharedPreferences = (SharedPreferences) t;
                Set<String> set = MainActivity.pendingIntentActions;
                // A missing key counts as not shown, giving false.
                return Boolean.valueOf(sharedPreferences.getBoolean("PRIVACY_SETTINGS_DIALOG_SHOWN", false));
            case 10:
                return ((MediaControllerCompat) t).getExtras();
            case 11:
                RegistrationState registrationState = (RegistrationState) t;
                Set<String> set2 = MainActivity.pendingIntentActions;
                // Any other state gives false, and so does a null input, since both comparisons
                // fail.
                return Boolean.valueOf(registrationState == RegistrationState.REGISTERED || registrationState == RegistrationState.UNREGISTERED);
            case 12:
                return ((MediaControllerCompat) t).getPlaybackState();
            case 13:
                // The int is boxed into an Integer as the Function result; kind 19 is identical.
                return ((Palette.Swatch) t).getRgb();
            case 14:
                String str = (String) t;
                Set<String> set3 = MainActivity.pendingIntentActions;
                try {
                    // An unknown name makes valueOf throw IllegalArgumentException, which is
                    // swallowed so the result is null; a null string throws NullPointerException,
                    // which is not caught.
                    parsedState = RegistrationState.valueOf(str);
                } catch (IllegalArgumentException e) {
                }
                return parsedState;
            case 15:
                return PlaybackUtils.getRatingType((Bundle) t);
            case 16:
                // The editor writes nothing until the caller applies or commits it.
                return ((SharedPreferences) t).edit();
            case 17:
                return ((MediaControllerCompat) t).getExtras();
            case 18:
                MaterialToolbar materialToolbar = (MaterialToolbar) t;
                // The lookup starts from the superclass of the toolbar's runtime class; if that
                // superclass is null, or either mapping step returns null, orElse yields null
                // instead of a TextView.
                return (TextView) Optional.ofNullable(materialToolbar.getClass().getSuperclass()).map(new ValueExtractor(6)).map(new SwitchFunction(11, materialToolbar)).orElse(null);
            case 19:
                return ((Palette.Swatch) t).getRgb();
            case 20:
                return ((MediaControllerCompat) t).getTransportControls();
            case 21:
                return Config.get((ConfigKey) t);
            case 22:
                // The list is fixed-size and backed by the array, so writes through it change the
                // array and adding or removing throws.
                return Arrays.asList((ShortcutInfoCompat[]) t);
            case 23:
                // Gives the constant name, for example ChronoUnit.SECONDS becomes "SECONDS".
                return ((ChronoUnit) t).name();
            case 24:
                // Strips leading and trailing whitespace, for example "  abc " becomes "abc".
                return ((String) t).trim();
            case 25:
                JSONObject json = (JSONObject) t;
                int requestCode = AboutFragment.NO_REQUEST_CODE;
                // optString returns a fallback instead of throwing when the key is absent, and
                // kind 26 does the same for "name".
                return json.optString("url");
            case 26:
                JSONObject json2 = (JSONObject) t;
                int requestCode2 = AboutFragment.NO_REQUEST_CODE;
                return json2.optString("name");
            case 27:
                return ((ControllerSource) t).getMediaControllerCompat();
            case 28:
                return PlaybackUtils.getRatingType((Bundle) t);
            default:
                // Reached for any kind outside 0 to 28.
                return ((MediaControllerCompat) t).getMetadata();
        }
    }

    @Override
    public final Function compose(Function function) {
        // As with andThen, every kind uses the interface's default composition, so the switch does
        // not change behaviour.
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
