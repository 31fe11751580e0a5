/*
 * Shows one slider for the loudness enhancer's target gain and keeps it in step with an audio
 * session. The slider row is bound when the view is created, and its range comes from the computed
 * gain range. Result bundles move the slider to the reported gain, and moving it sends the new
 * gain through a change listener. Tints are refreshed on resume and whenever a colour scheme
 * change is broadcast while the screen is resumed.
 */
package app.effect.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.audiofx.AudioEffect;
import android.media.audiofx.LoudnessEnhancer;
import android.os.Build;
import android.os.Bundle;
import android.util.Range;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dalrato.norviren.R;
import com.dalrato.norviren.widget.Slider2;

import app.audio.effects.LoudnessSettings;
import app.broadcast.LocalBroadcastRegistry;
import app.callbacks.CastFunction;
import app.callbacks.SettingsProvider;
import app.callbacks2.MappingFunction;
import app.callbacks2.ViewBinder;
import app.format.Formatter;
import app.media.Keys;
import app.text.TextViewHelper;
import com.google.android.material.color.utilities.Scheme;
import app.ui.tint.SliderTints;
import util.OptionalHelper;
import purchase.dialog.DispatchFunction;

import java.util.Objects;
import java.util.Optional;

import java.util.UUID;

public final class LoudnessEnhancerFragment extends AudioEffectFragment<LoudnessEnhancer> {
    public static final UUID effectType;
    /**
     * Null before onViewCreated and after onDestroyView; onResult checks it, so results that
     * arrive while no row is bound are dropped.
     */
    public SliderViewHolder sliderRow;
    public SliderTints.SliderTintState binder;
    public final Formatter formatter;
    public final WidthLayoutListener layoutListener;
    public final BroadcastReceiver updateReceiver;
    /**
     * Created in onViewCreated and kept so that the same instance can be removed in onDestroyView.
     */
    private LoudnessSliderListener changeListener;

    static {
        effectType = AudioEffect.EFFECT_TYPE_LOUDNESS_ENHANCER;
    }

    public LoudnessEnhancerFragment() {
        this.formatter = new Formatter(2, this);
        // Created only on API 29 and above, and every use checks it for null.
        this.layoutListener = ((Build.VERSION.SDK_INT >= 29) ? new WidthLayoutListener() : null);
        this.updateReceiver = new BroadcastReceiver() {
            public final void onReceive(final Context context, final Intent intent) {
                final String action = intent.getAction();
                // Only the colour scheme change action triggers a refresh, and registration
                // follows onResume and onPause.
                if (Keys.INTENT_COLOR_SCHEME_CHANGED.equals(action)) {
                    LoudnessEnhancerFragment.this.refreshGain();
                }
            }
        };
    }

    @Override
    public final UUID getEffectType() {
        return LoudnessEnhancerFragment.effectType;
    }

    @Override
    public final void onSessionReady() {
        this.sendStateRequest();
    }

    @Override
    public final void onResult(final Bundle bundle) {
        if (this.cancellationSignal.isCanceled() || this.getView() == null) {
            return;
        }
        if (bundle == null) {
            return;
        }
        if (this.sliderRow == null) {
            return;
        }
        // A bundle without TARGET_GAIN moves the slider to the lower end of the computed gain
        // range.
        SliderTints.setClampedValue(this.sliderRow.slider, bundle.getInt("TARGET_GAIN", (int)(Integer) LoudnessSettings.computeGainRange().getLower()));
    }

    public final void refreshGain() {
        // The scheme is null when there is no activity or the activity is not a SettingsProvider,
        // and it is passed on even then.
        final Scheme colorScheme = (Scheme)OptionalHelper.filterByType(SettingsProvider.class, 14, Optional.ofNullable(this.getActivity())).map(new CastFunction(SettingsProvider.class, 14)).map(new DispatchFunction(13)).orElse(null);
        // Nothing happens when no slider row is bound.
        Optional.ofNullable(this.sliderRow).map(new MappingFunction(26)).ifPresent(new ViewBinder(this, 6, colorScheme));
    }

    @Override
    public final View onCreateView(final LayoutInflater layoutInflater, final ViewGroup viewGroup, final Bundle bundle) {
        return layoutInflater.inflate(R.layout.fragment_audio_effect_single_property_slider, viewGroup, false);
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        final SliderViewHolder sliderViewHolder = this.sliderRow;
        // Throws if onViewCreated never bound a row.
        Objects.requireNonNull(sliderViewHolder);
        sliderViewHolder.slider.removeOnChangeListener(this.changeListener);
        final WidthLayoutListener layoutListener = this.layoutListener;
        if (layoutListener != null) {
            this.sliderRow.slider.removeOnLayoutChangeListener(layoutListener);
        }
        // Clearing the row turns later results and refreshes into no-ops until a new view is
        // bound.
        this.sliderRow = null;
    }

    @Override
    public final void onResume() {
        super.onResume();
        final LocalBroadcastRegistry instance = LocalBroadcastRegistry.getInstance(this.requireContext());
        final IntentFilter intentFilter = new IntentFilter(Keys.INTENT_COLOR_SCHEME_CHANGED);
        instance.registerReceiver(this.updateReceiver, intentFilter);
        this.refreshGain();
    }

    @Override
    public final void onPause() {
        super.onPause();
        LocalBroadcastRegistry.getInstance(this.requireContext()).unregisterReceiver(this.updateReceiver);
    }

    @Override
    public final void onViewCreated(final View view, final Bundle bundle) {
        super.onViewCreated(view, bundle);
        this.sliderRow = SliderViewHolder.from(view);
        // The same computed range bounds the slider and also supplies the fallback gain in
        // onResult.
        final Range<Integer> computeGainRange = LoudnessSettings.computeGainRange();
        this.sliderRow.caption.setText(R.string.caption_audio_effect_loudness_enhancer_target_gain);
        final Slider2 slider = this.sliderRow.slider;
        slider.setContentDescription(this.getString(R.string.content_description_caption_audio_effect_loudness_enhancer_target_gain));
        // Tints are captured from the slider before any listener is added or the range is changed.
        this.binder = SliderTints.captureTints(slider);
        // Each value change updates the subtitle and sends the gain as TARGET_GAIN.
        this.changeListener = new LoudnessSliderListener(this, 1);
        slider.addOnChangeListener(this.changeListener);
        slider.setValueFrom((float)computeGainRange.getLower());
        slider.setValueTo((float)computeGainRange.getUpper());
        SliderTints.clampValue(slider);
        if (this.layoutListener != null) {
            slider.addOnLayoutChangeListener(this.layoutListener);
        }
        final SliderViewHolder sliderRow = this.sliderRow;
        if (sliderRow != null) {
            final float value = sliderRow.slider.getValue();
            // The subtitle shows the slider's starting value before any result arrives.
            TextViewHelper.setTextIfChanged(this.sliderRow.subtitle, this.formatter.getFormattedValue(value));
        }
    }

    @Override
    public final void registerControllerCallback() {
        super.registerControllerCallback();
        // A state request goes out only when a controller is present.
        if (this.getController() != null) {
            this.sendStateRequest();
        }
    }
}
