package app.effect.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.audiofx.AudioEffect;
import android.media.audiofx.Virtualizer;
import android.os.Build;
import android.os.Bundle;
import android.util.Range;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dalrato.norviren.R;
import com.dalrato.norviren.widget.Slider2;
import com.google.android.material.slider.LabelFormatter;

import util.OptionalHelper;

import app.audio.effects.VirtualizerSettings;
import app.broadcast.LocalBroadcastRegistry;
import app.callbacks.CastFunction;
import app.callbacks.SettingsProvider;
import app.callbacks2.MappingFunction;
import app.callbacks2.ViewBinder;
import app.media.Keys;
import app.text.TextViewHelper;
import app.ui.tint.SliderTints;
import purchase.dialog.DispatchFunction;
import com.google.android.material.color.utilities.Scheme;

import java.util.Objects;
import java.util.Optional;

import java.text.NumberFormat;
import java.util.UUID;

/*
 * Detail fragment for an audio effect of type Virtualizer
 */
public final class VirtualizerFragment extends AudioEffectFragment<Virtualizer> {

    /**
     * The unique ID of the effect type which this fragment will configure (binds fx to view)
     */
    public static final UUID VIRTUALIZER_TYPE = AudioEffect.EFFECT_TYPE_VIRTUALIZER;

    // The layout listener is only used on Android 10 and later
    @Nullable
    public final WidthLayoutListener layoutListener = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q ?
        new WidthLayoutListener() : null;

    /**
     * One instance is kept so register in Z() and unregister in a0() use the same object.
     */
    @NonNull public final VirtualizerReceiver stateReceiver = new VirtualizerReceiver();


    /**
     * Formats the progress value as a percentage
     */
    public final LabelFormatter strengthFormatter = new StrengthFormatter();

    /**
     * The slider that displays the strength property
     */
    public SliderViewHolder mSliderBinder;

    // Persists the tint state of the slider.
    public SliderTints.SliderTintState tintState;

    private SliderChangeListener2 changeListener;

    @Override
    public final UUID getEffectType() {
        return VIRTUALIZER_TYPE;
    }

    @Override
    public final void onSessionReady() {
        this.sendStateRequest();
    }

    /**
     * A null result still reaches the slider. It is disabled, because the enabled state defaults
     * to false, and then the method returns before the strength is read.
     */
    @Override
    public final void onResult(final Bundle result) {
        // the cancellation signal might indicate the task has been aborted
        if (!this.cancellationSignal.isCanceled() && this.getView() != null &&
            null != this.mSliderBinder) {

            // retrieve the enabled state of this audio effect
            final boolean enabledState = (Boolean) Optional.ofNullable(result)
                    .map(new DispatchFunction(15))
                    .orElse(Boolean.FALSE);

            // apply the enabled state to the slider
            this.mSliderBinder.slider.setEnabled(enabledState);

            // bail out if the result is null
            if (null == result) {
                // The strength is read only from a non-null result. A missing "STRENGTH" key falls
                // back to the range's lower bound.
                return;
            }

            // retrieve the strength of this audio effect
            final short strength = result.getShort("STRENGTH",
                VirtualizerSettings.STRENGTH_RANGE.getLower().shortValue());

            // update the slider's value from the received strength
            SliderTints.setClampedValue(this.mSliderBinder.slider, strength);
        }
    }

    /**
     * The scheme is null when v() is absent or is not a SettingsProvider. Nothing is applied when
     * the slider binder is gone.
     */
    public final void refreshListener() {
        // extract the color scheme if the host provides settings
        final Scheme colorScheme = (Scheme) OptionalHelper.filterByType(SettingsProvider.class, 15, Optional.ofNullable(this.getActivity()))
            .map(new CastFunction(SettingsProvider.class, 15))
            .map(new DispatchFunction(14))
            .orElse(null);

        Optional.ofNullable(this.mSliderBinder)
            .map(new MappingFunction(28))
            .ifPresent(new ViewBinder(this, 7, colorScheme));
    }

    @Override
    public final View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        // inflate the single property slider layout
        return inflater.inflate(R.layout.fragment_audio_effect_single_property_slider, container, false);
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();

        // Throws when no view was created, because mSliderBinder is set only in onViewCreated.
        Objects.requireNonNull(this.mSliderBinder)
            .slider.removeOnChangeListener(this.changeListener);

        // The layout listener exists only on Android 10 and later, matching the add in
        // onViewCreated.
        if (null != this.layoutListener) {
            this.mSliderBinder.slider.removeOnLayoutChangeListener(this.layoutListener);
        }

        // release resources
        this.mSliderBinder = null;
    }

    @Override
    public final void onStart() {
        super.onStart();

        // listen for color scheme change broadcasts
        final LocalBroadcastRegistry registry = LocalBroadcastRegistry.getInstance(this.requireContext());
        registry.registerReceiver(this.stateReceiver, new IntentFilter(Keys.INTENT_COLOR_SCHEME_CHANGED));

        this.refreshListener();
    }

    @Override
    public final void onStop() {
        super.onStop();

        // unregister listener for color scheme change broadcasts
        LocalBroadcastRegistry.getInstance(this.requireContext()).unregisterReceiver(this.stateReceiver);
    }

    @Override
    public final void onViewCreated(@NonNull final View view, @Nullable final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // bind view's children to object properties
        final SliderViewHolder sliderBinding =
            this.mSliderBinder = SliderViewHolder.from(view);

        // initialize the slider with "Strength" information
        sliderBinding.caption.setText(R.string.caption_audio_effect_virtualizer_strength);

        final Slider2 slider = sliderBinding.slider;
        slider.setContentDescription(this.getText(R.string.content_description_caption_audio_effect_virtualizer_strength));
        // Tints are captured from the freshly inflated slider, before any scheme is applied.
        this.tintState = SliderTints.captureTints(slider);

        // set range for slider from the strength range of the Virtualizer

        final Range<Short> range = VirtualizerSettings.STRENGTH_RANGE;

        // These bounds keep slider values within the short range that SliderChangeListener2 casts
        // to.
        slider.setValueFrom(range.getLower());
        slider.setValueTo(range.getUpper());
        this.changeListener = new SliderChangeListener2(this, 1);
        slider.addOnChangeListener(this.changeListener);

        if (null != this.layoutListener) {
            slider.addOnLayoutChangeListener(this.layoutListener);
        }

        // fill the subtitle with an initial value for the slider (strength)
        if (null != this.mSliderBinder) {
            // The subtitle is filled here directly with the slider's current value.
            final float strength = this.mSliderBinder.slider.getValue();
            TextViewHelper.setText(this.mSliderBinder.subtitle, this.strengthFormatter.getFormattedValue(strength));
        }
    }

    @Override
    public final void registerControllerCallback() {
        super.registerControllerCallback();

        // request the current effect state
        this.sendStateRequest();
    }

    private final class VirtualizerReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            final String action = intent.getAction();

            if (Keys.INTENT_COLOR_SCHEME_CHANGED.equals(action)) {
                refreshListener();
            }
        }
    }

    /**
     * Expresses a value as a fraction of the upper bound only; the lower bound is not subtracted.
     * With an upper bound of 1000, a value of 500 formats as "50%".
     */
    private final class StrengthFormatter implements LabelFormatter {
        private final float maxValue = VirtualizerSettings.STRENGTH_RANGE.getUpper();

        @NonNull
        @Override
        public String getFormattedValue(float value) {
            final float progress = value / this.maxValue;
            // Created once, on first use, with the default locale. Zero fraction digits round
            // 0.333 to "33%".
            if (VirtualizerFragment.this.numberFormat == null) {
                (VirtualizerFragment.this.numberFormat = NumberFormat.getPercentInstance()).setMaximumFractionDigits(0);
            }
            return VirtualizerFragment.this.numberFormat.format(progress);
        }
    }
}
