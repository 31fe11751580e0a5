/*
 * Derives one value from an input object, with the selector choosing both the expected input type
 * and what is read from it. Most cases are one-step getters: boolean flags from SharedPreferences,
 * string extras from a Bundle, parts of a MediaControllerCompat, a Palette swatch, resources and
 * views. Case 10 instead builds a light and a dark color Scheme from one seed color, and cases 7
 * and 15 hand further work to SwitchFunction2 and ValuePredicate. An input of the wrong type
 * throws ClassCastException, and results come back boxed as Object, so callers cast them to what
 * their selector yields.
 */
package app.callbacks;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.util.Pair;
import android.view.MenuItem;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.dalrato.norviren.R;
import com.dalrato.norviren.fragment.SettingsPreferenceFragment;
import com.dalrato.norviren.service.RaopServer;
import com.google.android.material.button.MaterialButton;

import app.media.Keys;
import java.util.Optional;
import java.util.stream.Stream;

import java.util.function.Function;

import com.google.android.material.color.utilities.Hct;
import holders.ValueHolder;
import app.prefs.PreferenceStore;
import androidx.core.content.pm.ShortcutInfoCompat;
import com.google.android.material.color.utilities.TonalPalette;
import app.media.util.PlaybackUtils;
import androidx.palette.graphics.Palette;
import androidx.fragment.app.FragmentActivity;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.android.material.color.utilities.Scheme;
import com.google.android.material.color.MaterialColors;

public final class IndexedFunction implements Function {
    /**
     * Fixed at construction. Values with no case, negative ones included, fall to the default
     * branch, which reads transport controls just like case 21.
     */
    public final int selector;

    public IndexedFunction(int selector) {
        this.selector = selector;
    }

    @Override
    public Object apply(Object object) {
        switch (selector) {
            case 0:
                return ((MenuItem) object).getActionView();
            case 1:
                // An absent key reads as false, so the dialog counts as not shown until the key is
                // written. The result is a boxed Boolean.
                return ((SharedPreferences) object).getBoolean("PRIVACY_SETTINGS_DIALOG_SHOWN", false);
            case 2:
                return ((Bundle) object).getString(Keys.EXTRA_SERVER_NAME_KEY);
            case 3:
                return ((Scheme) object).getTertiary();
            case 4:
                return ((Bundle) object).getString(Keys.EXTRA_CLIENT_NAME_KEY);
            case 5:
                return ((MediaControllerCompat) object).getExtras();
            case 6:
                return ((SharedPreferences) object).getBoolean("TOGGLE_SERVER_TAP_TARGET_SHOWN", false);
            case 7:
                // A missing state string leaves the Optional empty, and so does a null from
                // SwitchFunction2(14). Either way the result is RegistrationState.UNREGISTERED.
                return (RaopServer.RegistrationState) Optional.ofNullable(((Bundle) object).getString(Keys.EXTRA_NSD_SERVICE_REGISTRATION_STATE_NAME_KEY))
                        .map(new SwitchFunction2(14)).orElse(RaopServer.RegistrationState.UNREGISTERED);
            case 8:
                return ((CoordinatorLayout) object).getBackground();
            case 9:
                return ((Palette) object).getDominantSwatch();
            case 10: {
                // Light and dark schemes built from the same seed color
                Integer seed = (Integer) object;
                // Hue is kept from the seed but chroma is floored at 48. A muted seed with chroma
                // 12 still gives a primary palette at 48, while a seed at 70 keeps 70.
                Hct lightHct = Hct.fromInt(seed);
                double lightHue = lightHct.getHue();
                double lightChroma = Math.max(48.0, lightHct.getChroma());
                TonalPalette lightPrimary = TonalPalette.fromHueAndChroma(lightHue, lightChroma);
                // Secondary, tertiary and the two neutral palettes use fixed chroma 16, 24, 4 and
                // 8. Tertiary also adds 60 to the hue, so a seed hue of 30 gives a tertiary hue of
                // 90.
                TonalPalette lightSecondary = TonalPalette.fromHueAndChroma(lightHue, 16.0);
                TonalPalette lightTertiary = TonalPalette.fromHueAndChroma(lightHue + 60.0, 24.0);
                TonalPalette lightNeutral = TonalPalette.fromHueAndChroma(lightHue, 4.0);
                TonalPalette lightNeutralVariant = TonalPalette.fromHueAndChroma(lightHue, 8.0);
                // Error colors come from a fixed hue of 25 and chroma of 84, whatever the seed.
                TonalPalette lightError = TonalPalette.fromHueAndChroma(25.0, 84.0);
                Scheme light = new Scheme();
                // Light roles take tone 40 for each accent, 100 for its on-color, 90 for the
                // container and 10 for content on it. Lower tones are darker, so 40 against 100
                // keeps contrast high.
                light.setPrimary(lightPrimary.tone(40));
                light.setOnPrimary(lightPrimary.tone(100));
                light.setPrimaryContainer(lightPrimary.tone(90));
                light.setOnPrimaryContainer(lightPrimary.tone(10));
                light.setSecondary(lightSecondary.tone(40));
                light.setOnSecondary(lightSecondary.tone(100));
                light.setSecondaryContainer(lightSecondary.tone(90));
                light.setOnSecondaryContainer(lightSecondary.tone(10));
                light.setTertiary(lightTertiary.tone(40));
                light.setOnTertiary(lightTertiary.tone(100));
                light.setTertiaryContainer(lightTertiary.tone(90));
                light.setOnTertiaryContainer(lightTertiary.tone(10));
                light.setError(lightError.tone(40));
                light.setOnError(lightError.tone(100));
                light.setErrorContainer(lightError.tone(90));
                light.setOnErrorContainer(lightError.tone(10));
                light.setBackground(lightNeutral.tone(99));
                light.setOnBackground(lightNeutral.tone(10));
                light.setSurface(lightNeutral.tone(99));
                light.setOnSurface(lightNeutral.tone(10));
                light.setSurfaceVariant(lightNeutralVariant.tone(90));
                light.setOnSurfaceVariant(lightNeutralVariant.tone(30));
                light.setOutline(lightNeutralVariant.tone(50));
                light.setOutlineVariant(lightNeutralVariant.tone(80));
                light.setShadow(lightNeutral.tone(0));
                light.setScrim(lightNeutral.tone(0));
                light.setInverseSurface(lightNeutral.tone(20));
                light.setInverseOnSurface(lightNeutral.tone(95));
                light.setInversePrimary(lightPrimary.tone(80));
                // The dark palettes repeat the light computation from the same seed, so both
                // schemes share hue and chroma and differ only in the tones picked below.
                Hct darkHct = Hct.fromInt(seed);
                double darkHue = darkHct.getHue();
                double darkChroma = Math.max(48.0, darkHct.getChroma());
                TonalPalette darkPrimary = TonalPalette.fromHueAndChroma(darkHue, darkChroma);
                TonalPalette darkSecondary = TonalPalette.fromHueAndChroma(darkHue, 16.0);
                TonalPalette darkTertiary = TonalPalette.fromHueAndChroma(60.0 + darkHue, 24.0);
                TonalPalette darkNeutral = TonalPalette.fromHueAndChroma(darkHue, 4.0);
                TonalPalette darkNeutralVariant = TonalPalette.fromHueAndChroma(darkHue, 8.0);
                TonalPalette darkError = TonalPalette.fromHueAndChroma(25.0, 84.0);
                Scheme dark = new Scheme();
                // Dark roles flip the light tones: accents at 80, on-colors at 20 and containers
                // at 30, over a neutral background at tone 10.
                dark.setPrimary(darkPrimary.tone(80));
                dark.setOnPrimary(darkPrimary.tone(20));
                dark.setPrimaryContainer(darkPrimary.tone(30));
                dark.setOnPrimaryContainer(darkPrimary.tone(90));
                dark.setSecondary(darkSecondary.tone(80));
                dark.setOnSecondary(darkSecondary.tone(20));
                dark.setSecondaryContainer(darkSecondary.tone(30));
                dark.setOnSecondaryContainer(darkSecondary.tone(90));
                dark.setTertiary(darkTertiary.tone(80));
                dark.setOnTertiary(darkTertiary.tone(20));
                dark.setTertiaryContainer(darkTertiary.tone(30));
                dark.setOnTertiaryContainer(darkTertiary.tone(90));
                dark.setError(darkError.tone(80));
                dark.setOnError(darkError.tone(20));
                dark.setErrorContainer(darkError.tone(30));
                dark.setOnErrorContainer(darkError.tone(80));
                dark.setBackground(darkNeutral.tone(10));
                dark.setOnBackground(darkNeutral.tone(90));
                dark.setSurface(darkNeutral.tone(10));
                dark.setOnSurface(darkNeutral.tone(90));
                dark.setSurfaceVariant(darkNeutralVariant.tone(30));
                dark.setOnSurfaceVariant(darkNeutralVariant.tone(80));
                dark.setOutline(darkNeutralVariant.tone(60));
                dark.setOutlineVariant(darkNeutralVariant.tone(30));
                dark.setShadow(darkNeutral.tone(0));
                dark.setScrim(darkNeutral.tone(0));
                dark.setInverseSurface(darkNeutral.tone(90));
                dark.setInverseOnSurface(darkNeutral.tone(20));
                dark.setInversePrimary(darkPrimary.tone(40));
                // Light is the pair's first element and dark its second.
                return Pair.create(light, dark);
            }
            case 11:
                return ((MediaControllerCompat) object).getPlaybackState();
            case 12:
                return ((MediaControllerCompat) object).getExtras();
            case 13:
                return ((SharedPreferences) object).getBoolean("PREPARED_SERVER_SNACKBAR_SHOWN", false);
            case 14:
                return PlaybackUtils.getRatingType((Bundle) object);
            case 15:
                // Yields an Optional of the first swatch that ValuePredicate(3) accepts. It is
                // empty when none passes or the array is empty, and the Optional itself is the
                // return value, not its content.
                return Stream.of((Palette.Swatch[]) object).filter(new ValuePredicate(3))
                        .findFirst();
            case 16:
                return ((CoordinatorLayout) object).getContext();
            case 17:
                // The int resource is widened to long, so the boxed result is a Long, not an
                // Integer.
                return (long) ((Resources) object).getInteger(R.integer.duration_watermark_animation);
            case 18:
                return ((ShortcutInfoCompat) object).getId();
            case 19:
                // toLowerCase without a Locale uses the default locale, so the result can vary
                // with the device language.
                return ((String) object).toLowerCase();
            case 20:
                return ((PreferenceStore) object).prefs;
            case 21:
                return ((MediaControllerCompat) object).getTransportControls();
            case 22:
                // Only IllegalArgumentException from the parse is caught: it is recorded to
                // Crashlytics and the function returns null, so callers must handle null. Other
                // exceptions propagate.
                try {
                    return SettingsPreferenceFragment.FormatSpec.parse((String) object);
                } catch (IllegalArgumentException e) {
                    FirebaseCrashlytics.getInstance().recordException(e);
                }
                return null;
            case 23:
                return ((MediaControllerCompat) object).getPlaybackState();
            case 24:
                return ((MediaControllerCompat) object).getMetadata();
            case 25:
                return ((FragmentActivity) object).getMenuInflater();
            case 26:
                // Resolves the colorTranscoder attribute against the context's theme. The result
                // is null when the theme does not define it.
                return MaterialColors.getColorStateListOrNull((Context) object, R.attr.colorTranscoder);
            case 27:
                return ((MaterialButton) object).getIcon();
            case 28:
                // This is the standard artwork bitmap key, so the result is null when the metadata
                // carries no art.
                return ((MediaMetadataCompat) object).getBitmap("android.media.metadata.ART");
            default:
                return ((MediaControllerCompat) object).getTransportControls();
        }
    }

    /**
     * andThen and compose ignore the selector and use the interface defaults, which call apply
     * with this same selector.
     */
    @Override
    public Function andThen(Function function) {
        switch (selector) {
            default:
                return Function.super.andThen(function);
        }
    }

    @Override
    public Function compose(Function function) {
        switch (selector) {
            default:
                return Function.super.compose(function);
        }
    }
}
