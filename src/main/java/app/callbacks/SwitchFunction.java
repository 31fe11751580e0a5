package app.callbacks;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.media.audiofx.AudioEffect;
import android.support.v4.media.session.PlaybackStateCompat;
import android.util.Pair;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentManager;
import androidx.preference.Preference;

import com.google.android.material.color.MaterialColors;
import com.google.android.material.color.utilities.ColorUtils;
import com.google.android.material.color.utilities.Hct;
import com.google.android.material.color.utilities.HctSolver;

import app.audio.effects.AudioEffectSession;
import app.audioeffects.AudioEffectsDialog;
import config.ConfigKey;
import app.media.util.PlaybackUtils;
import app.preset.PresetDialogFragment;

import com.dalrato.norviren.activity.MainActivity;
import com.dalrato.norviren.fragment.SettingsPreferenceFragment;
import com.dalrato.norviren.service.RaopMediaBrowserService;

import java.util.Objects;

import metadata.MetadataDialogFragment;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.Function;

/**
 * One Function type whose behaviour is chosen by kind. Target is fixed at construction and value
 * is the argument, and each kind casts both to its own types, so a mismatch throws
 * ClassCastException. Kinds other than 0 to 10 behave as 11.
 */
public final class SwitchFunction implements Function
{
    public final int kind;
    public final Object target;

    public SwitchFunction(int kind, Object target)
    {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final Object apply(Object value)
    {
        switch(kind)
        {
            case 0:
            {
                return ((FragmentManager) target).findFragmentByTag((String) value);
            }
            case 1:
            {
                // Kind 1: target is the colour to shift and value is the Context used to read
                // colorPrimary. The result is field d of a t5.a_2 built from the new argb.
                Integer color = (Integer) target;
                final Context context = (Context) value;
                Set<String> pendingIntentActions = MainActivity.pendingIntentActions;
                int colorToHarmonize = color;

                int primaryColor = MaterialColors.getColor(
                        context, com.dalrato.norviren.R.attr.colorPrimary, MaterialColors.class.getCanonicalName());
                // rotate the hue towards the primary colour, by at most 15 degrees
                Hct fromHct = Hct.fromInt(colorToHarmonize);
                Hct toHct = Hct.fromInt(primaryColor);
                // Shortest angular distance between the two hues, halved and capped at 15.
                // Example: hues 10 and 350 give 180 - |340 - 180| = 20, so the rotation is 10.
                // Hues 0 and 100 give 50, which is capped to 15.
                double rotationDegrees = Math.min((180.0 - Math.abs(Math.abs(fromHct.getHue() - toHct.getHue()) - 180.0)) * 0.5, 15.0);
                double fromHue = fromHct.getHue();
                // Java % keeps the dividend's sign, so a negative difference is lifted by 360
                // before choosing the direction. Example: from 350 to 10 gives -340, then 20,
                // which is at most 180, so the hue moves upward: 350 + 10 wraps to 0.
                double hueDifference = (toHct.getHue() - fromHue) % 360.0;
                double outputHue = (rotationDegrees * ((hueDifference < 0.0 ? hueDifference + 360.0 : hueDifference) <= 180.0 ? 1.0 : -1.0) + fromHue) % 360.0;
                if(outputHue < 0.0)
                {
                    outputHue += 360.0;
                }
                double chroma = fromHct.getChroma();
                double tone = fromHct.getTone();
                int argb;
                // Near-zero chroma, or a tone at either end, cannot carry a hue, so those colours
                // take the grey branch.
                if(!(chroma < 0.0001) && !(tone < 0.0001) && !(tone > 99.9999))
                {
                    argb = HctSolver.solveToInt(outputHue, chroma, tone);
                    // The loop aims for luminance y, compared against fnj. The first guess for J
                    // is sqrt(y) * 11, so J starts proportional to the square root of y.
                    // These terms depend only on the viewing conditions and the hue, so they are
                    // computed once outside the loop. 3846.153846153846 equals 50000 / 13.
                    // iterate on J until the resulting luminance matches the wanted tone
                        // Zero chroma or zero J gives alpha 0, which avoids dividing by sqrt(0).
                        // A negative channel means this J leaves the RGB range. argb stays 0, so
                        // the fallback search below runs.
                        // The last pass skips the error test and takes the current J if its
                        // channels fit.
                                // With Y growing roughly as J squared, dY/dJ is about 2Y/J, giving
                                // this Newton step. Example: J 50, fnj 0.3, target 0.25 gives J -=
                                // 0.05 * 50 / 0.6, about 4.17, so the new J is about 45.83.
                        // Channels above 100.01 are out of range. argb stays 0 and the fallback
                        // search handles it.
                            // Packs an opaque ARGB value: alpha 0xff in the top byte, then red,
                            // green and blue.
                    // 0 can mark "not found" because every packed result carries alpha 0xff and so
                    // is never 0.
                        // find the edge of the RGB cube on which the hue lies, then bisect it
                            // edge / 4 picks the free axis (red for 0-3, green for 4-7, blue for
                            // 8-11). The low bits fix the other two axes at 0 or 100. The free
                            // component is solved so luminance equals y, and a value outside
                            // 0..100 means that edge misses it. Example: edge 5 frees green, with
                            // blue at 0 and red at 100.
                        // Each axis whose ends differ is narrowed across the planes in u6.b.R. It
                        // takes at most 8 halvings per axis and stops once the plane indices are
                        // adjacent.
                                // floor and ceil are chosen by direction so both plane indices lie
                                // inside the segment.
                                    // Fraction along the segment where this axis reaches the mid
                                    // plane. All three channels are interpolated with it.
                                    // currentLeftHue follows the left end, so each step computes
                                    // only one new hue.
                        // The result is the midpoint of the final bracket.
                }
                else
                {
                    // no chroma: grey of the same tone
                    int gray = ColorUtils.delinearized(ColorUtils.yFromLstar(tone)) & 0xff;
                    // All three channels share one value and alpha is 0xff.
                    argb = gray | (gray << 16 | 0xff000000 | gray << 8);
                }
                return Hct.fromInt(argb).toInt();
            }
            case 2:
            {
                Pair kvPair = (Pair) target;
                final Preference preference = (Preference) value;
                final Map<Integer, Integer> map = SettingsPreferenceFragment.externalOutputKeyMap;
                // The result pairs the preference with target.second, which must be a ConfigKey.
                return Pair.create(preference,
                        (ConfigKey) kvPair.second);
            }
            case 3:
            {
                Set<UUID> set = (Set<UUID>) target;
                UUID uuid = (UUID) value;

                return set.contains(uuid);
            }
            case 4:
            {
                AudioEffectsDialog fragment = (AudioEffectsDialog) target;
                AudioEffect.Descriptor descriptor = (AudioEffect.Descriptor) value;
                final Map<UUID, Integer> map = AudioEffectsDialog.displayNameResIds;
                UUID uuid = descriptor.type;
                final Integer displayResId1 = AudioEffectsDialog.displayNameResIds.get(uuid);
                // Throws NullPointerException when the descriptor's type has no entry in
                // displayNameResIds.
                final Integer displayResId = Objects.requireNonNull(displayResId1);
                return fragment.getText(displayResId);
            }
            case 5:
            {
                final int kind = (Integer) value;
                final MetadataDialogFragment metadataDialogFragment = (MetadataDialogFragment) target;
                return metadataDialogFragment.getText(kind);
            }
            case 6:
            {
                String key = (String) value;
                PresetDialogFragment presetDialog = (PresetDialogFragment) target;
                // Returns the index of the first entry whose first equals key, or -1. A null key
                // matches nothing and gives -1.
                int size = presetDialog.entries.size();
                for(int index = 0; index < size; index++)
                {
                    if(presetDialog.entries.get(index).first.equals(key))
                    {
                        return index;
                    }
                }
                return -1;
            }
            case 7:
            {
                String arg = (String) value;
                // A null input, or a NumberFormatException from the wrapped function, yields null.
                // Other exceptions propagate, and a non-Number result throws ClassCastException.
                if(arg != null)
                {
                    try
                    {
                        return (Number) ((Function) target).apply(arg);
                    }
                    catch(NumberFormatException e)
                    {
                        // not a number
                    }
                }
                return null;
            }
            case 8:
            {
                AudioEffectSession argSession = (AudioEffectSession) value;
                RaopMediaBrowserService.SessionCallback sessionCallback = (RaopMediaBrowserService.SessionCallback) target;

                final UUID uuid = argSession.id;
                RaopMediaBrowserService service = sessionCallback.service;
                return argSession.withAudioEffect(1, service.mAudioEffects.get(uuid));
            }
            case 9:
            {
                PackageManager packageManager = (PackageManager) target;
                ApplicationInfo applicationInfo = (ApplicationInfo) value;
                return packageManager.getApplicationLabel(applicationInfo);
            }
            case 10:
            {
                String[] array = (String[]) target;
                PlaybackStateCompat playbackState = (PlaybackStateCompat) value;

                return PlaybackUtils.hasAnyCustomAction(playbackState, array);
            }
            default:
            // Kind 11 and any unknown kind: calls the reflected method on the toolbar with no
            // arguments. Reflection failures give null, but a result that is not a TextView still
            // throws ClassCastException.
            case 11:
            {
                Toolbar toolbar = (Toolbar) target;
                Method method = (Method) value;
                try
                {
                    return (TextView) method.invoke(toolbar);
                }
                catch(IllegalAccessException | IllegalArgumentException | InvocationTargetException | ExceptionInInitializerError e)
                {
                    return null;
                }
            }
        }
    }

    @Override
    public final Function compose(Function function)
    {
        // compose and andThen use the Function defaults for every kind, so the switch does not
        // change the result.
        switch (kind)
        {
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
            default:
                return Function.super.compose(function);
        }
    }

    @Override
    public final Function andThen(Function function)
    {
        switch (kind)
        {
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
            default:
                return Function.super.andThen(function);
        }
    }
}
