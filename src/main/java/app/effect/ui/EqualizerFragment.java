/*
 * Shows one slider per equalizer band and keeps the sliders in step with an audio session.
 * Placeholder rows appear when the view is created, and the first result bundle that carries band
 * frequencies replaces them with real rows. Each later result only moves the sliders to the
 * reported levels. Moving a slider gathers every band level and sends them back through
 * sendEnable, and near-zero values snap to zero while the user drags. Colour tints are refreshed
 * on resume, after the rows are built, and whenever a colour scheme change is broadcast while the
 * screen is resumed.
 */
package app.effect.ui;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.audiofx.AudioEffect;
import android.media.audiofx.Equalizer;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.media.session.MediaControllerCompat;
import android.util.ArrayMap;
import android.util.Range;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.view.ViewCompat;

import com.dalrato.norviren.R;
import com.dalrato.norviren.widget.Slider2;
import com.google.android.material.slider.Slider;

import app.callbacks.CastFunction;
import app.callbacks.ClassCastFunction;
import app.callbacks.ClassPredicate;
import app.callbacks.ActionConsumer2;
import app.callbacks.ArrayFactory;
import app.callbacks.DispatchConsumer;
import app.callbacks.SettingsProvider;
import app.callbacks.ValuePredicate;
import app.callbacks2.MappingFunction;
import app.callbacks2.ViewBinder;
import app.audio.effects.EqualizerSettings;
import app.broadcast.LocalBroadcastRegistry;
import config.Config;
import config.ConfigKey;
import audio.AudioCapabilities;
import app.format.Formatter;
import app.media.Keys;
import com.google.android.material.color.utilities.Scheme;
import app.ui.tint.SliderTints;
import util.OptionalHelper;
import purchase.dialog.DispatchFunction;

import java.util.Objects;
import java.util.Optional;

import java.util.ArrayList;
import java.util.UUID;

public final class EqualizerFragment extends AudioEffectFragment<Equalizer> {
    public static final UUID effectUuid;
    /**
     * Rows are kept in band order, so a row's index matches its index in the level arrays that are
     * sent and received.
     */
    public final ArrayList<SliderViewHolder> bandViews;
    /**
     * Filled only on API 29 and above, and cleared along with the band rows when the view is
     * destroyed.
     */
    public final ArrayMap<Slider, WidthLayoutListener> bandListeners;
    public LinearLayout bandContainer;
    public final Slider.OnSliderTouchListener touchListener;
    public final SliderChangeListener changeListener;
    /**
     * Gains inside this range snap to zero while the user drags; the range stays 0..0 until
     * onCreate reads the configured span.
     */
    public Range<Short> levelRange;
    public final Formatter formatter;
    /**
     * True only between touch start and touch stop, so value changes made while no drag is in
     * progress never snap.
     */
    public boolean userDragging;
    public final BroadcastReceiver updateReceiver;
    public SliderTints.SliderTintState sliderBinder;

    public static void applyGainToBands(final EqualizerFragment equalizerFragment, final Slider slider, final float n) {
        // While dragging, values inside the center band range snap to zero
        if (equalizerFragment.userDragging && equalizerFragment.levelRange.contains(Short.valueOf((short)n))) {
            SliderTints.setClampedValue(slider, 0.0f);
            slider.performHapticFeedback(0, 0);
        }
        final Number[] array2;
        // The snap happens before the levels are gathered; each row is mapped to a Number here and
        // then narrowed to a short below.
        final Number[] array = array2 = (Number[]) equalizerFragment.bandViews.stream().peek(new ViewBinder(equalizerFragment, 5, slider)).map(new MappingFunction(25)).toArray(new ArrayFactory(6));
        final short[] array3 = new short[array2.length];
        for (int i = 0; i < array.length; ++i) {
            array3[i] = array[i].shortValue();
        }
        final Bundle bundle = new Bundle(1);
        bundle.putShortArray("PREDEFINED_BAND_LEVELS", array3);
        // All bands are sent together, not just the one that moved.
        equalizerFragment.sendEnable(bundle);
    }

    static {
        effectUuid = AudioEffect.EFFECT_TYPE_EQUALIZER;
    }

    public EqualizerFragment() {
        this.bandViews = new ArrayList<SliderViewHolder>(5);
        this.bandListeners = new ArrayMap<Slider, WidthLayoutListener>(5);
        this.levelRange = Range.create((Short)(short)0, (Short)(short)0);
        this.formatter = new Formatter(1, this);
        this.changeListener = new SliderChangeListener(this, 0);
        this.touchListener = new Slider.OnSliderTouchListener() {
            @SuppressLint({"RestrictedApi"})
            @Override
            public final void onStartTrackingTouch(final Slider o) {
                EqualizerFragment.this.userDragging = true;
            }

            @SuppressLint({"RestrictedApi"})
            @Override
            public final void onStopTrackingTouch(final Slider o) {
                EqualizerFragment.this.userDragging = false;
            }
        };
        // Reacts only to the colour scheme change action; it is registered in onResume and
        // unregistered in onPause.
        this.updateReceiver = new BroadcastReceiver() {
            public final void onReceive(final Context context, final Intent intent) {
                final String action = intent.getAction();
                if (Keys.INTENT_COLOR_SCHEME_CHANGED.equals(action)) {
                    EqualizerFragment.this.refreshBands();
                }
            }
        };
    }

    @Override
    public final UUID getEffectType() {
        return EqualizerFragment.effectUuid;
    }

    @Override
    public final void onSessionReady() {
        // Asks for the current effect state as soon as the session is usable.
        this.sendStateRequest();
    }

    @Override
    public final void onResult(final Bundle bundle) {
        // A cancelled signal or a null bundle ends the method here, so results that arrive after
        // cancellation are dropped.
        if (this.cancellationSignal.isCanceled() || bundle == null) {
            return;
        }
        // Rows are built once per view: bandViews is empty only before the first result and after
        // onDestroyView, and bandContainer is null before onViewCreated and after onDestroyView.
        if (this.bandViews.isEmpty() && this.bandContainer != null) {
            final LayoutInflater inflater = this.getLayoutInflater();
            // Removes the invisible placeholder rows added in onViewCreated.
            this.bandContainer.removeAllViews();
            final int[] intArray = bundle.getIntArray("PREDEFINED_BAND_FREQUENCIES");
            // A bundle without band frequencies throws here, and only when the rows are being
            // built.
            Objects.requireNonNull(intArray);
            // The reported level range is used only if it passes both checks; otherwise the
            // default range from EqualizerSettings applies.
            final Range rangeShort = (Range) Optional.ofNullable(bundle.getShortArray("BAND_LEVEL_RANGE")).filter(new ValuePredicate(25)).map(new MappingFunction(24)).filter(new ValuePredicate(26)).orElse(EqualizerSettings.BAND_LEVEL_RANGE);
            for (final int value : intArray) {
                final ConstraintLayout layout = (ConstraintLayout)inflater.inflate(R.layout.partial_effect_property_slider, (ViewGroup)this.bandContainer, false);
                final SliderViewHolder viewHolder = SliderViewHolder.from(layout);
                this.bandViews.add(viewHolder);
                // Frequencies arrive in milliHertz: 60000 gives "60 Hz", and 3600000 gives
                // "3600 Hz", because a non-whole kilohertz value is shown in hertz.
                final int n = value / 1000;
                String str;
                if (n < 1000 || n % 1000 != 0) {
                    str = this.getString(R.string.caption_audio_effect_equalizer_frequency_hz, n);
                }
                else {
                    str = this.getString(R.string.caption_audio_effect_equalizer_frequency_khz, n / 1000);
                }
                viewHolder.caption.setText(str);
                final Slider2 slider = viewHolder.slider;
                slider.setValueFrom(((Short) rangeShort.getLower()).shortValue());
                slider.setValueTo(((Short) rangeShort.getUpper()).shortValue());
                SliderTints.clampValue(slider);
                // All band sliders share the same two listeners, so dragging any band resends the
                // whole set of bands.
                slider.addOnChangeListener(this.changeListener);
                slider.addOnSliderTouchListener(this.touchListener);
                slider.setContentDescription((CharSequence)this.getString(R.string.content_description_caption_audio_effect_equalizer_frequency, str));
                if (Build.VERSION.SDK_INT >= 29) {
                    final WidthLayoutListener value2 = new WidthLayoutListener();
                    slider.addOnLayoutChangeListener(value2);
                    this.bandListeners.put(slider, value2);
                }
                final String value3 = this.formatter.getFormattedValue(slider.getValue());
                viewHolder.subtitle.setText((CharSequence)value3);
                this.bandContainer.addView(layout, this.bandContainer.getChildCount());
                // This step is skipped for every row once sliderBinder holds a value.
                if (this.sliderBinder == null) {
                    Optional.of((Slider)ViewCompat.requireViewById(layout, R.id.slider)).ifPresent(new DispatchConsumer(14, this));
                }
            }
            // Tints are applied once, after all rows are in place.
            this.refreshBands();
        }
        final short[] shortArray = bundle.getShortArray("PREDEFINED_BAND_LEVELS");
        Objects.requireNonNull(shortArray);
        // A level array whose length differs from the number of rows is ignored as a whole: five
        // rows and six levels leave every slider unchanged.
        if (shortArray.length != this.bandViews.size()) {
            return;
        }
        for (int i = 0; i < shortArray.length; ++i) {
            SliderTints.setClampedValue(this.bandViews.get(i).slider, shortArray[i]);
        }
    }

    public final void refreshBands() {
        final Scheme colorScheme = (Scheme)OptionalHelper.filterByType(SettingsProvider.class, 13, Optional.ofNullable(this.getActivity())).map(new CastFunction(SettingsProvider.class, 13)).map(new DispatchFunction(11)).orElse(null);
        Optional.ofNullable(this.getView()).filter(new ClassPredicate(ViewGroup.class, 11)).map(new ClassCastFunction(ViewGroup.class, 9)).ifPresent(new EffectViewConsumer(this, colorScheme, 0));
    }

    @Override
    public final void onCreate(final Bundle bundle) {
        super.onCreate(bundle);
        // The span is in millibels: a span of 300 gives -150..150, and an odd span of 301 also
        // gives -150..150 because integer division drops the remainder.
        final short span = (short)(int) Config.getValue(ConfigKey.AUDIO_EFFECT_EQUALIZER_CENTER_BAND_LEVEL_SPAN_MILLIBELS, AudioCapabilities.current());
        this.levelRange = Range.create((Short)(short)(-span / 2), (Short)(short)(span / 2));
    }

    @Override
    public final View onCreateView(final LayoutInflater layoutInflater, final ViewGroup viewGroup, final Bundle bundle) {
        return layoutInflater.inflate(R.layout.fragment_audio_effect_equalizer, viewGroup, false);
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        // Each row is mapped and passed to an action before the list is cleared; clearing
        // bandViews and nulling bandContainer lets the next view build its rows afresh.
        this.bandViews.stream().map(new DispatchFunction(12)).forEach(new ActionConsumer2(8, this));
        this.bandViews.clear();
        this.bandListeners.clear();
        this.bandContainer = null;
    }

    @Override
    public final void onResume() {
        super.onResume();
        final LocalBroadcastRegistry instance = LocalBroadcastRegistry.getInstance(this.requireContext());
        final IntentFilter intentFilter = new IntentFilter(Keys.INTENT_COLOR_SCHEME_CHANGED);
        instance.registerReceiver(this.updateReceiver, intentFilter);
        // Tints are reapplied on resume because scheme changes broadcast while paused are not
        // received.
        this.refreshBands();
    }

    @Override
    public final void onPause() {
        super.onPause();
        LocalBroadcastRegistry.getInstance(this.requireContext()).unregisterReceiver(this.updateReceiver);
    }

    @Override
    public final void onViewCreated(final View view, final Bundle bundle) {
        super.onViewCreated(view, bundle);
        this.bandContainer = (LinearLayout)ViewCompat.requireViewById(view, R.id.container);
        final Bundle loadDefaults = new EqualizerSettings(this.requireContext()).getBundle();
        final LayoutInflater inflater = this.getLayoutInflater();
        // The number of placeholders follows the saved default levels, which can differ from the
        // band count the session reports later.
        final short[] shortArray = loadDefaults.getShortArray("PREDEFINED_BAND_LEVELS");
        Objects.requireNonNull(shortArray);
        // Placeholder rows keep the layout stable until the band data arrives
        for (int length = shortArray.length, i = 0; i < length; ++i) {
            final View inflate = (ConstraintLayout)inflater.inflate(R.layout.partial_effect_property_slider, (ViewGroup)this.bandContainer, false);
            // Invisible rows take up space but are not drawn.
            inflate.setVisibility(4);
            this.bandContainer.addView(inflate);
        }
    }

    @Override
    public final MediaControllerCompat.Callback createControllerCallback() {
        return new EqualizerSessionCallback();
    }

    @Override
    public final void registerControllerCallback() {
        super.registerControllerCallback();
        // A state request goes out only when a controller is present.
        if (this.getController() != null) {
            this.sendStateRequest();
        }
    }

    public final class EqualizerSessionCallback extends SessionCallback
    {
        @Override
        public final void onExtrasChanged(final Bundle bundle) {
            super.onExtrasChanged(bundle);
            // A change of extras refreshes the sliders only while the effect is enabled.
            if (EqualizerFragment.this.isEffectEnabled()) {
                EqualizerFragment.this.sendStateRequest();
            }
        }
    }
}
