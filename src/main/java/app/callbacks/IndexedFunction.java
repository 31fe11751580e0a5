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

import hct.Hct;
import holders.ValueHolder;
import app.shortcuts.OptionValue;
import palettes.TonalPalette;
import app.media.util.PlaybackUtils;
import products.ProductGroup;
import purchase.PurchaseOffering;
import reporting.ErrorReporter;
import scheme.ColorScheme;
import theme.ThemeColorResolver;

/**
 * Bundles many small, unrelated functions in one class. The selector fixed at construction picks
 * which body apply runs. Each case casts its input to one fixed type, so an input of any other
 * type throws ClassCastException.
 */
public final class IndexedFunction implements Function {
    public final int selector;

    public IndexedFunction(int selector) {
        this.selector = selector;
    }

    @Override
    public Object apply(Object object) {
        // Any selector outside 0 to 28 falls through to the default branch.
        switch (selector) {
            case 0:
                return ((MenuItem) object).getActionView();
            case 1:
                // An absent key reads as false, so this flag stays false until something writes
                // it.
                return ((SharedPreferences) object).getBoolean("PRIVACY_SETTINGS_DIALOG_SHOWN", false);
            case 2:
                return ((Bundle) object).getString(Keys.EXTRA_SERVER_NAME_KEY);
            case 3:
                return ((ColorScheme) object).tertiary;
            case 4:
                return ((Bundle) object).getString(Keys.EXTRA_CLIENT_NAME_KEY);
            case 5:
                return ((MediaControllerCompat) object).a();
            case 6:
                return ((SharedPreferences) object).getBoolean("TOGGLE_SERVER_TAP_TARGET_SHOWN", false);
            case 7:
                // A missing state string gives UNREGISTERED, never null. If the mapping function
                // returns null, Optional.map also yields empty, which falls back to UNREGISTERED
                // too.
                return (RaopServer.RegistrationState) Optional.ofNullable(((Bundle) object).getString(Keys.EXTRA_NSD_SERVICE_REGISTRATION_STATE_NAME_KEY))
                        .map(new SelectorFunction(14)).orElse(RaopServer.RegistrationState.UNREGISTERED);
            case 8:
                return ((CoordinatorLayout) object).getBackground();
            case 9:
                return ((ProductGroup) object).entries;
            case 10: {
                // Light and dark schemes built from the same seed color
                Integer seed = (Integer) object;
                // Primary chroma is floored at 48, so a greyish seed still gives a colored
                // primary. For example, a seed chroma of 20 becomes 48, while a chroma of 70 stays
                // 70.
                Hct lightHct = new Hct(seed);
                double lightHue = lightHct.hue;
                double lightChroma = Math.max(48.0, lightHct.chroma);
                TonalPalette lightPrimary = new TonalPalette(lightHue, lightChroma);
                TonalPalette lightSecondary = new TonalPalette(lightHue, 16.0);
                // Tertiary turns the seed hue by 60 degrees, so a hue of 200 gives 260. Secondary
                // and the neutrals keep the seed hue at low chroma.
                TonalPalette lightTertiary = new TonalPalette(lightHue + 60.0, 24.0);
                TonalPalette lightNeutral = new TonalPalette(lightHue, 4.0);
                TonalPalette lightNeutralVariant = new TonalPalette(lightHue, 8.0);
                // Error colors come from a fixed hue of 25 and chroma of 84 and do not depend on
                // the seed.
                TonalPalette lightError = new TonalPalette(25.0, 84.0);
                ColorScheme light = new ColorScheme();
                // Light roles take accents at tone 40 and content on them at 100. Containers sit
                // at 90 with their content at 10.
                light.primary = lightPrimary.tone(40);
                light.onPrimary = lightPrimary.tone(100);
                light.primaryContainer = lightPrimary.tone(90);
                light.onPrimaryContainer = lightPrimary.tone(10);
                light.secondary = lightSecondary.tone(40);
                light.onSecondary = lightSecondary.tone(100);
                light.secondaryContainer = lightSecondary.tone(90);
                light.onSecondaryContainer = lightSecondary.tone(10);
                light.tertiary = lightTertiary.tone(40);
                light.onTertiary = lightTertiary.tone(100);
                light.tertiaryContainer = lightTertiary.tone(90);
                light.onTertiaryContainer = lightTertiary.tone(10);
                light.error = lightError.tone(40);
                light.onError = lightError.tone(100);
                light.errorContainer = lightError.tone(90);
                light.onErrorContainer = lightError.tone(10);
                light.background = lightNeutral.tone(99);
                light.onBackground = lightNeutral.tone(10);
                light.surface = lightNeutral.tone(99);
                light.onSurface = lightNeutral.tone(10);
                light.surfaceVariant = lightNeutralVariant.tone(90);
                light.onSurfaceVariant = lightNeutralVariant.tone(30);
                light.outline = lightNeutralVariant.tone(50);
                light.outlineVariant = lightNeutralVariant.tone(80);
                light.shadow = lightNeutral.tone(0);
                light.scrim = lightNeutral.tone(0);
                light.inverseSurface = lightNeutral.tone(20);
                light.inverseOnSurface = lightNeutral.tone(95);
                light.inversePrimary = lightPrimary.tone(80);
                // The dark scheme rebuilds its palettes from the same seed. It inverts the tones:
                // accents at 80, content on them at 20, containers at 30.
                Hct darkHct = new Hct(seed);
                double darkHue = darkHct.hue;
                double darkChroma = Math.max(48.0, darkHct.chroma);
                TonalPalette darkPrimary = new TonalPalette(darkHue, darkChroma);
                TonalPalette darkSecondary = new TonalPalette(darkHue, 16.0);
                TonalPalette darkTertiary = new TonalPalette(60.0 + darkHue, 24.0);
                TonalPalette darkNeutral = new TonalPalette(darkHue, 4.0);
                TonalPalette darkNeutralVariant = new TonalPalette(darkHue, 8.0);
                TonalPalette darkError = new TonalPalette(25.0, 84.0);
                ColorScheme dark = new ColorScheme();
                dark.primary = darkPrimary.tone(80);
                dark.onPrimary = darkPrimary.tone(20);
                dark.primaryContainer = darkPrimary.tone(30);
                dark.onPrimaryContainer = darkPrimary.tone(90);
                dark.secondary = darkSecondary.tone(80);
                dark.onSecondary = darkSecondary.tone(20);
                dark.secondaryContainer = darkSecondary.tone(30);
                dark.onSecondaryContainer = darkSecondary.tone(90);
                dark.tertiary = darkTertiary.tone(80);
                dark.onTertiary = darkTertiary.tone(20);
                dark.tertiaryContainer = darkTertiary.tone(30);
                dark.onTertiaryContainer = darkTertiary.tone(90);
                dark.error = darkError.tone(80);
                dark.onError = darkError.tone(20);
                dark.errorContainer = darkError.tone(30);
                dark.onErrorContainer = darkError.tone(80);
                dark.background = darkNeutral.tone(10);
                dark.onBackground = darkNeutral.tone(90);
                dark.surface = darkNeutral.tone(10);
                dark.onSurface = darkNeutral.tone(90);
                dark.surfaceVariant = darkNeutralVariant.tone(30);
                dark.onSurfaceVariant = darkNeutralVariant.tone(80);
                dark.outline = darkNeutralVariant.tone(60);
                dark.outlineVariant = darkNeutralVariant.tone(30);
                dark.shadow = darkNeutral.tone(0);
                dark.scrim = darkNeutral.tone(0);
                dark.inverseSurface = darkNeutral.tone(90);
                dark.inverseOnSurface = darkNeutral.tone(20);
                dark.inversePrimary = darkPrimary.tone(40);
                // The light scheme is first and the dark scheme is second; callers reading the
                // pair depend on this order.
                return Pair.create(light, dark);
            }
            case 11:
                return ((MediaControllerCompat) object).d();
            case 12:
                return ((MediaControllerCompat) object).a();
            case 13:
                return ((SharedPreferences) object).getBoolean("PREPARED_SERVER_SNACKBAR_SHOWN", false);
            case 14:
                return PlaybackUtils.fromBundle((Bundle) object);
            case 15:
                // Returns an Optional of the first matching entry. It is empty when the array is
                // empty or no entry matches.
                return Stream.of((ProductGroup.Entry[]) object).filter(new IndexedPredicate(3))
                        .findFirst();
            case 16:
                return ((CoordinatorLayout) object).getContext();
            case 17:
                // Boxed as Long rather than Integer, so callers must cast the result to Long.
                return (long) ((Resources) object).getInteger(R.integer.duration_watermark_animation);
            case 18:
                return ((OptionValue) object).value;
            case 19:
                // Lower-casing uses the device's default locale, so the result can differ between
                // locales.
                return ((String) object).toLowerCase();
            case 20:
                return ((ValueHolder) object).value;
            case 21:
                return ((MediaControllerCompat) object).e();
            case 22:
                // A string that fails to parse is reported and yields null instead of throwing, so
                // callers must handle null. Only IllegalArgumentException is caught; any other
                // exception still propagates.
                try {
                    return SettingsPreferenceFragment.FormatSpec.parse((String) object);
                } catch (IllegalArgumentException e) {
                    ErrorReporter.getInstance().report(e);
                }
                return null;
            case 23:
                return ((MediaControllerCompat) object).d();
            case 24:
                return ((MediaControllerCompat) object).c();
            case 25:
                return ((PurchaseOffering) object).getMenuInflater();
            case 26:
                return ThemeColorResolver.resolve((Context) object, R.attr.colorTranscoder);
            case 27:
                return ((MaterialButton) object).getIcon();
            case 28:
                return ((MediaMetadataCompat) object).c("android.media.metadata.ART");
            default:
                return ((MediaControllerCompat) object).e();
        }
    }

    /**
     * Every selector uses the interface's default composition, both here and in compose.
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
