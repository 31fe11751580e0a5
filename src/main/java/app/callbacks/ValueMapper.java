/*
 * Maps values in two ways chosen by kind, returning null to drop an input. Kind 0 turns a (layer
 * id, from color, to color) triplet into an ARGB animator for the matching layer of a
 * LayerDrawable, wired to a TintAnimationListener. Any other kind turns an audio format key into a
 * (key, description) pair, but only when the codec list has an encoder for that format.
 */
package app.callbacks;

import android.animation.ValueAnimator;
import com.google.android.material.animation.ArgbEvaluatorCompat;
import org.javatuples.Triplet;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.media.MediaCodecList;
import android.media.MediaFormat;
import android.util.Pair;

import com.dalrato.norviren.activity.MainActivity;
import com.dalrato.norviren.fragment.SettingsPreferenceFragment;

import java.util.function.Function;

public final class ValueMapper implements Function {
    public final Object first;
    public final int kind;
    public final Object second;

    public ValueMapper(final Object o, final int kind, final Object o2) {
        this.kind = kind;
        this.first = o;
        this.second = o2;
    }

    @Override
    public final Object apply(final Object o) {
        switch (this.kind) {
            default: {
                final MediaCodecList codecs = (MediaCodecList) this.first;
                final Resources resources = (Resources) this.second;
                final String key = (String) o;
                final MediaFormat format;
                try {
                    // An unparsable key throws IllegalArgumentException, which the catch below
                    // turns into null.
                    format = SettingsPreferenceFragment.FormatSpec.parse(key).format;
                    // keys without a matching encoder are skipped
                    if (codecs.findEncoderForFormat(format) == null) {
                        return null;
                    }
                } catch (IllegalArgumentException e) {
                    return null;
                }
                // The pair keeps the original key next to its readable description built from the
                // resources.
                return Pair.create(key, SettingsPreferenceFragment.describeMediaFormat(resources, format, false));
            }
            case 0: {
                final MainActivity activity = (MainActivity) this.first;
                final LayerDrawable layers = (LayerDrawable) this.second;
                final Triplet spec = (Triplet) o;
                final int layerId = (Integer) spec.getValue0();
                final Drawable layer = layers.findDrawableByLayerId(layerId);
                // Layer ids absent from the drawable give null, so no animator is created for
                // them.
                if (layer == null) {
                    return null;
                }
                // Animates from the triplet's second value to its third; for the triplet (id,
                // current, 0) the layer fades from its current tint to 0.
                final ValueAnimator animator = ValueAnimator.ofArgb((Integer) spec.getValue1(), (Integer) spec.getValue2());
                // Replaces the evaluator that ofArgb installs with the Material compat one.
                animator.setEvaluator(ArgbEvaluatorCompat.getInstance());
                animator.addUpdateListener(new TintAnimationListener(activity, layerId, layer));
                // The animator is returned unstarted, so the caller must start it.
                return animator;
            }
        }
    }
}
