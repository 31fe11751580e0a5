/*
 * Single Predicate class whose kind, fixed at construction, picks one of 28 numbered test rules or
 * a default. Most rules are null checks or text checks through StringChecker. Others test media
 * controller custom actions, config support against the current audio capabilities, metadata and
 * bundle keys, range bounds, array length and view type. The composition methods and, or and
 * negate keep the standard default behavior for every kind, so a composed predicate still calls
 * this class's test. A value of the wrong type for the chosen kind fails with ClassCastException.
 */
package app.callbacks;

import android.animation.ValueAnimator;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LevelListDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.text.style.CharacterStyle;
import android.util.Pair;
import android.util.Range;
import android.view.View;

import androidx.preference.Preference;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.radiobutton.MaterialRadioButton;

import app.media.Keys;
import app.media.util.PlaybackUtils;
import androidx.palette.graphics.Palette;
import config.Config;
import config.ConfigKey;
import audio.AudioCapabilities;
import text.StringChecker;

import java.util.function.Predicate;

public final class ValuePredicate implements Predicate<Object> {
    /**
     * Kinds 0 to 27 have their own branches; any other value, negative ones included, falls to the
     * default branch, which tests the same as kind 27.
     */
    public final int kind;

    public ValuePredicate(int kind) { 
        this.kind = kind;
    }

    @Override
    public final Predicate and(Predicate other) {
        // Every branch calls the interface default, which short-circuits: other is tested only
        // when this test returns true.
        switch(this.kind) {
            case 0 -> {
                return Predicate.super.and(other);
            }
            case 1 -> {
                return Predicate.super.and(other);
            }
            case 2 -> {
                return Predicate.super.and(other);
            }
            case 3 -> {
                return Predicate.super.and(other);
            }
            case 4 -> {
                return Predicate.super.and(other);
            }
            case 5 -> {
                return Predicate.super.and(other);
            }
            case 6 -> {
                return Predicate.super.and(other);
            }
            case 7 -> {
                return Predicate.super.and(other);
            }
            case 8 -> {
                return Predicate.super.and(other);
            }
            case 9 -> {
                return Predicate.super.and(other);
            }
            case 10 -> {
                return Predicate.super.and(other);
            }
            case 11 -> {
                return Predicate.super.and(other);
            }
            case 12 -> {
                return Predicate.super.and(other);
            }
            case 13 -> {
                return Predicate.super.and(other);
            }
            case 14 -> {
                return Predicate.super.and(other);
            }
            case 15 -> {
                return Predicate.super.and(other);
            }
            case 16 -> {
                return Predicate.super.and(other);
            }
            case 17 -> {
                return Predicate.super.and(other);
            }
            case 18 -> {
                return Predicate.super.and(other);
            }
            case 19 -> {
                return Predicate.super.and(other);
            }
            case 20 -> {
                return Predicate.super.and(other);
            }
            case 21 -> {
                return Predicate.super.and(other);
            }
            case 22 -> {
                return Predicate.super.and(other);
            }
            case 23 -> {
                return Predicate.super.and(other);
            }
            case 24 -> {
                return Predicate.super.and(other);
            }
            case 25 -> {
                return Predicate.super.and(other);
            }
            case 26 -> {
                return Predicate.super.and(other);
            }
            case 27 -> {
                return Predicate.super.and(other);
            }
            default -> {
                return Predicate.super.and(other);
            }
        }
    }

    @Override
    public final boolean test(Object t) {
        switch(this.kind) {
            case 0 -> {
                Uri data = (Uri) t;
                // Only Uri.EMPTY is rejected; a Uri with any content passes.
                return !Uri.EMPTY.equals(data);
            }
            case 1 -> {
                CharacterStyle style = (CharacterStyle) t;
                // Kinds 1, 2, 3, 9, 11, 15, 20 and 21 only check for non-null, filtering out
                // absent values of their type.
                return java.util.Objects.nonNull(style);
            }
            case 2 -> {
                ValueAnimator animator = (ValueAnimator) t;
                return java.util.Objects.nonNull(animator);
            }
            case 3 -> {
                Palette.Swatch valueHolder = (Palette.Swatch) t;
                return java.util.Objects.nonNull(valueHolder);
            }
            case 4 -> {
                MediaControllerCompat controller = (MediaControllerCompat) t;
                // True when the controller's session offers the close-server custom action, as
                // reported by PlaybackUtils.
                return PlaybackUtils.hasCustomAction(controller, Keys.ACTION_CLOSE_SERVER);
            }
            case 5 -> {
                ConfigKey configKey = (ConfigKey) t;
                // AudioCapabilities.current is called on every test rather than cached here, so
                // support is judged against whatever it returns at that moment.
                return Config.isSupported(configKey, AudioCapabilities.current());
            }
            case 6 -> {
                String s0 = (String) t;
                // Kinds 6, 7, 8 and 10 are identical StringChecker validity checks.
                return StringChecker.isValid(s0);
            }
            case 7 -> {
                String s0 = (String) t;
                return StringChecker.isValid(s0);
            }
            case 8 -> {
                String s0 = (String) t;
                return StringChecker.isValid(s0);
            }
            case 9 -> {
                MaterialButton button = (MaterialButton) t;
                return java.util.Objects.nonNull(button);
            }
            case 10 -> {
                String s0 = (String) t;
                return StringChecker.isValid(s0);
            }
            case 11 -> {
                Drawable drawable = (Drawable) t;
                return java.util.Objects.nonNull(drawable);
            }
            case 12 -> {
                Boolean b0 = (Boolean) t;
                // The Boolean itself is the result, so TRUE passes and FALSE is filtered out.
                return b0;
            }
            case 13 -> {
                MediaMetadataCompat metadata = (MediaMetadataCompat) t;
                // Both the art key and the art content type key must be present; metadata with art
                // but no content type fails.
                return metadata.containsKey("android.media.metadata.ART") && metadata.containsKey(Keys.METADATA_ART_CONTENT_TYPE_KEY);
            }
            case 14 -> {
                String s0 = (String) t;
                // Kinds 14 and 17 are plain null checks on String; an empty string still passes.
                return java.util.Objects.nonNull(s0);
            }
            case 15 -> {
                LevelListDrawable levelListDrawable = (LevelListDrawable) t;
                return java.util.Objects.nonNull(levelListDrawable);
            }
            case 16 -> {
                Bundle bundle = (Bundle) t;
                // Only the presence of the volume key is checked, not its value or type.
                return bundle.containsKey(Keys.EXTRA_VOLUME_KEY);
            }
            case 17 -> {
                String s0 = (String) t;
                return java.util.Objects.nonNull(s0);
            }
            case 18 -> {
                CharSequence cs0 = (CharSequence) t;
                // A null check only, so an empty CharSequence passes, unlike kinds 22 to 24, which
                // use StringChecker.
                return java.util.Objects.nonNull(cs0);
            }
            case 19 -> {
                Range<Double> value = (Range<Double>) t;
                // Bounds are compared after narrowing to float, so a range from 1.0 to
                // 1.0000000001 counts as a single point because both ends round to 1.0f.
                return value.getLower().floatValue() == value.getUpper().floatValue();
            }
            case 20 -> {
                Preference pref = (Preference) t;
                return java.util.Objects.nonNull(pref);
            }
            case 21 -> {
                Pair<?, ?> pair = (Pair<?, ?>) t;
                return java.util.Objects.nonNull(pair);
            }
            case 22 -> {
                CharSequence text = (CharSequence) t;
                // Kinds 22, 23 and 24 share the same StringChecker text check.
                return StringChecker.hasText(text);
            }
            case 23 -> {
                CharSequence text = (CharSequence) t;
                return StringChecker.hasText(text);
            }
            case 24 -> {
                CharSequence text = (CharSequence) t;
                return StringChecker.hasText(text);
            }
            case 25 -> {
                short[] datas = (short[]) t;
                // Requires at least two samples; an empty or one-element array fails, while a
                // two-element array passes.
                return datas.length >= 2;
            }
            case 26 -> {
                Range<Short> value = (Range<Short>) t;
                // Boxed Shorts are compared by value, so a range from 3 to 3 fails and one from 3
                // to 7 passes.
                return !java.util.Objects.equals(value.getLower(), value.getUpper());
            }
            case 27 -> {
                View view = (View) t;
                // instanceof is false for null, so a null view fails instead of throwing.
                return view instanceof MaterialRadioButton;
            }
            default -> {
                View view = (View) t;
                return view instanceof MaterialRadioButton;
            }
        }
    }

    @Override
    public final Predicate negate() {
        // Every kind returns the interface default, a predicate that gives the opposite of this
        // test.
        switch(this.kind) {
            case 0 -> {
                return Predicate.super.negate();
            }
            case 1 -> {
                return Predicate.super.negate();
            }
            case 2 -> {
                return Predicate.super.negate();
            }
            case 3 -> {
                return Predicate.super.negate();
            }
            case 4 -> {
                return Predicate.super.negate();
            }
            case 5 -> {
                return Predicate.super.negate();
            }
            case 6 -> {
                return Predicate.super.negate();
            }
            case 7 -> {
                return Predicate.super.negate();
            }
            case 8 -> {
                return Predicate.super.negate();
            }
            case 9 -> {
                return Predicate.super.negate();
            }
            case 10 -> {
                return Predicate.super.negate();
            }
            case 11 -> {
                return Predicate.super.negate();
            }
            case 12 -> {
                return Predicate.super.negate();
            }
            case 13 -> {
                return Predicate.super.negate();
            }
            case 14 -> {
                return Predicate.super.negate();
            }
            case 15 -> {
                return Predicate.super.negate();
            }
            case 16 -> {
                return Predicate.super.negate();
            }
            case 17 -> {
                return Predicate.super.negate();
            }
            case 18 -> {
                return Predicate.super.negate();
            }
            case 19 -> {
                return Predicate.super.negate();
            }
            case 20 -> {
                return Predicate.super.negate();
            }
            case 21 -> {
                return Predicate.super.negate();
            }
            case 22 -> {
                return Predicate.super.negate();
            }
            case 23 -> {
                return Predicate.super.negate();
            }
            case 24 -> {
                return Predicate.super.negate();
            }
            case 25 -> {
                return Predicate.super.negate();
            }
            case 26 -> {
                return Predicate.super.negate();
            }
            case 27 -> {
                return Predicate.super.negate();
            }
            default -> {
                return Predicate.super.negate();
            }
        }
    }

    @Override
    public final Predicate or(Predicate other) { 
        // Every kind returns the interface default, which short-circuits: other is tested only
        // when this test returns false.
        switch(this.kind) {
            case 0 -> {
                return Predicate.super.or(other);
            }
            case 1 -> {
                return Predicate.super.or(other);
            }
            case 2 -> {
                return Predicate.super.or(other);
            }
            case 3 -> {
                return Predicate.super.or(other);
            }
            case 4 -> {
                return Predicate.super.or(other);
            }
            case 5 -> {
                return Predicate.super.or(other);
            }
            case 6 -> {
                return Predicate.super.or(other);
            }
            case 7 -> {
                return Predicate.super.or(other);
            }
            case 8 -> {
                return Predicate.super.or(other);
            }
            case 9 -> {
                return Predicate.super.or(other);
            }
            case 10 -> {
                return Predicate.super.or(other);
            }
            case 11 -> {
                return Predicate.super.or(other);
            }
            case 12 -> {
                return Predicate.super.or(other);
            }
            case 13 -> {
                return Predicate.super.or(other);
            }
            case 14 -> {
                return Predicate.super.or(other);
            }
            case 15 -> {
                return Predicate.super.or(other);
            }
            case 16 -> {
                return Predicate.super.or(other);
            }
            case 17 -> {
                return Predicate.super.or(other);
            }
            case 18 -> {
                return Predicate.super.or(other);
            }
            case 19 -> {
                return Predicate.super.or(other);
            }
            case 20 -> {
                return Predicate.super.or(other);
            }
            case 21 -> {
                return Predicate.super.or(other);
            }
            case 22 -> {
                return Predicate.super.or(other);
            }
            case 23 -> {
                return Predicate.super.or(other);
            }
            case 24 -> {
                return Predicate.super.or(other);
            }
            case 25 -> {
                return Predicate.super.or(other);
            }
            case 26 -> {
                return Predicate.super.or(other);
            }
            case 27 -> {
                return Predicate.super.or(other);
            }
            default -> {
                return Predicate.super.or(other);
            }
        }
    }
}
