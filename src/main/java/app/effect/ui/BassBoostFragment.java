/*
 * Bass boost screen built on AudioEffectFragment. It shows one slider over
 * StrengthRanges.STRENGTH_RANGE, labelled as a percentage of the range's upper bound. Effect
 * properties are requested when the host reports readiness or when the controller callback is
 * registered. onResult then enables the slider and sets its value from "STRENGTH". While the
 * fragment is started, it listens through LocalBroadcastRegistry for color scheme changes and
 * reapplies styling with refreshStrength. sliderHolder is set in onViewCreated and cleared in
 * onDestroyView, and methods that run outside that span must check it for null.
 */
package app.effect.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.audiofx.AudioEffect;
import android.media.audiofx.BassBoost;
import android.os.Build;
import android.os.Bundle;
import android.util.Range;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import app.audio.effects.StrengthRanges;
import app.broadcast.LocalBroadcastRegistry;
import app.callbacks.CastFunction;
import app.callbacks.SettingsProvider;
import app.callbacks2.MappingFunction;
import app.callbacks2.SliderChangeListener;
import app.callbacks2.ViewBinder;
import app.media.Keys;
import com.google.android.material.color.utilities.Scheme;
import com.google.android.material.slider.LabelFormatter;
import app.ui.tint.SliderTints;
import util.OptionalHelper;

import com.dalrato.norviren.R;
import com.dalrato.norviren.widget.Slider2;

import java.util.Objects;
import java.util.Optional;

import java.text.NumberFormat;
import java.util.UUID;

import purchase.dialog.DispatchFunction;

import app.text.TextViewHelper;

public final class BassBoostFragment extends AudioEffectFragment<BassBoost>
{
    /**
     * Assigned in the static block to the platform's bass boost type; it is the key for every
     * property command this fragment sends.
     */
    public static final UUID	       BASS_BOOST_TYPE;

    public SliderViewHolder	       sliderHolder;

    /**
     * Slider tints captured in onViewCreated before any listeners are attached.
     */
    public SliderTints.SliderTintState	       binding;

    public final LabelFormatter	       labelFormatter;

    /**
     * Null below Android Q, where gesture exclusion rects do not exist.
     */
    public final WidthLayoutListener widthListener;

    public SliderChangeListener changeListener;

    /**
     * Registered in onStart and unregistered in onStop.
     */
    public final BroadcastReceiver	       stateReceiver;

    @Override
    public UUID getEffectType()
    {
        return BASS_BOOST_TYPE;
    }

    @Override
    public void onSessionReady()
    {
        // Requests properties again each time the host's LiveData changes.
        sendStateRequest();
    }

    @Override
    public void onResult(Bundle   bundle)
    {
        // Ignores replies that arrive after the view was destroyed or the request was cancelled.
        if (cancellationSignal.isCanceled() || getView() == null || sliderHolder == null) return;

        // A null bundle, or one whose value is missing, gives false, which disables the slider.
        final Boolean booleanOptional = (Boolean) Optional.ofNullable(bundle).map(new MappingFunction(23)).orElse(Boolean.FALSE);
        final boolean enabled = booleanOptional.booleanValue();

        final SliderViewHolder holder = sliderHolder;
        holder.slider.setEnabled(enabled);

        // With no bundle, the slider stays disabled and keeps its current value.
        if (bundle == null)
        {
            return;
        }

        // Falls back to the range's lower bound when the bundle has no STRENGTH entry.
        final Short strengthObject = StrengthRanges.STRENGTH_RANGE.getLower().shortValue();

        final Short strength = bundle.getShort("STRENGTH", strengthObject.shortValue());
        final Slider2 slider = holder.slider;

        SliderTints.setClampedValue(slider, strength.shortValue());
    }

    /**
     * Looks up a color Scheme from the activity through SettingsProvider, or null if there is
     * none, and passes it to ViewBinder. Nothing is bound when sliderHolder is null, because the
     * Optional is then empty.
     */
    public final void refreshStrength()
    {
        final Scheme colorScheme = (Scheme) OptionalHelper.resolve(SettingsProvider.class, 12, Optional.ofNullable(getActivity())).map(new CastFunction(SettingsProvider.class, 12))
                .map(new DispatchFunction(10)).orElse(null);
        Optional.ofNullable(sliderHolder).map(new MappingFunction(22)).ifPresent(new ViewBinder(this, 4, colorScheme));
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle argument)
    {
        // Inflated without attaching to the container; the layout must provide the views that
        // SliderViewHolder and the base class look up.
        return inflater.inflate(R.layout.fragment_audio_effect_single_property_slider, container, false);
    }

    @Override
    public void onDestroyView()
    {
        // The base class runs first and cancels the signal; then the slider's formatter and
        // listeners are removed so that the slider no longer refers to this fragment.
        super.onDestroyView();

        final SliderViewHolder holder = sliderHolder;
        // Assumes onViewCreated ran; otherwise requireNonNull throws.
        Objects.requireNonNull(holder);
        holder.slider.setLabelFormatter(null);
        holder.slider.removeOnChangeListener(this.changeListener);

        final WidthLayoutListener listener = widthListener;
        if (listener != null) holder.slider.removeOnLayoutChangeListener(listener);

        sliderHolder = null;
    }

    @Override
    public void onStart()
    {
        super.onStart();

        final LocalBroadcastRegistry broadcastRegistry = LocalBroadcastRegistry.getInstance(requireContext());
        final IntentFilter intentFilter = new IntentFilter(Keys.INTENT_COLOR_SCHEME_CHANGED);
        // Color changes are only heard while the fragment is started, so the refreshStrength call
        // that follows catches up on any change missed while it was stopped.
        broadcastRegistry.registerReceiver(stateReceiver, intentFilter);
        refreshStrength();
    }

    @Override
    public void onStop()
    {
        super.onStop();

        LocalBroadcastRegistry.getInstance(requireContext()).unregisterReceiver(stateReceiver);
    }

    @Override
    public void onViewCreated(final View view, final Bundle   state)
    {
        // The base class binds the switch, the container listener and the host observer before the
        // slider is set up.
        super.onViewCreated(view, state);
        sliderHolder = SliderViewHolder.from(view);

        sliderHolder.caption.setText(R.string.caption_audio_effect_bass_boost_strength);

        final Slider2 slider = sliderHolder.slider;
        final String description = getString(R.string.content_description_caption_audio_effect_bass_boost_strength);
        slider.setContentDescription(description);

        binding = SliderTints.captureTints(slider);
        slider.setLabelFormatter(labelFormatter);
        final Range<Short> range = StrengthRanges.STRENGTH_RANGE;
        // The slider's bounds come from the shared strength range, the same range that onResult
        // uses for its default.
        slider.setValueFrom(range.getLower().shortValue());
        slider.setValueTo(range.getUpper().shortValue());
        // Kept in a field so that onDestroyView removes the same instance.
        this.changeListener = new SliderChangeListener(this, 1);
        slider.addOnChangeListener(this.changeListener);
        final WidthLayoutListener widthListener = this.widthListener;
        if (widthListener != null) slider.addOnLayoutChangeListener(widthListener);

        if (this.sliderHolder != null)
        {
            final float value = this.sliderHolder.slider.getValue();
            // The subtitle starts with the slider's current value, formatted the same way as the
            // slider label.
            TextViewHelper.setTextIfChanged(sliderHolder.subtitle, labelFormatter.getFormattedValue(value));
        }
    }

    @Override
    public void registerControllerCallback()
    {
        super.registerControllerCallback();

        // After the base class syncs the switch, this fragment also asks for the current strength.
        if (getController() != null) sendStateRequest();
    }

    static
    {
        BASS_BOOST_TYPE = AudioEffect.EFFECT_TYPE_BASS_BOOST;
    }

    public BassBoostFragment()
    {
        // The value is divided by the upper bound and formatted as a percent with no fraction
        // digits. For example, if the upper bound were 1000, a value of 333 would give 0.333 and
        // be shown as "33%".
        labelFormatter = new LabelFormatter()
        {

            private final float maxStrength = ((Short) StrengthRanges.STRENGTH_RANGE.getUpper()).shortValue();

            @Override
            public String getFormattedValue(float value)
            {
                final float percentage = value / maxStrength;
                final AudioEffectFragment	fragment = BassBoostFragment.this;

                NumberFormat numberFormat = fragment.numberFormat;
                if (numberFormat == null)
                {
                    // Cached on the fragment so that the locale receiver can reset it.
                    numberFormat = fragment.numberFormat = NumberFormat.getPercentInstance();
                    numberFormat.setMaximumFractionDigits(0);
                }
                return numberFormat.format((double) percentage);
            }
        };
        widthListener = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) ? new WidthLayoutListener() : null;
        stateReceiver = new BroadcastReceiver()
        {
            @Override
            public void onReceive(@NonNull Context context, @NonNull Intent arg1)
            {
                final String intentAction = arg1.getAction();
                // Only the color scheme action triggers a refresh; any other action is ignored.
                if (Keys.INTENT_COLOR_SCHEME_CHANGED.equals(intentAction)) refreshStrength();
            }
        };
    }
}
