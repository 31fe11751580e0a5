/*
 * Shows a dialog for adjusting a signed latency with a slider, two side buttons, a neutral reset
 * button and an enable switch, and reports changes to the parent fragment as listener.
 * onCreateDialog builds the dialog. onStart binds the widgets and seeds them from the arguments
 * ENABLED, LATENCY_RANGE, LATENCY and MIN_LATENCY, and onStop unbinds them again. Slider changes
 * flow through onValueChange, which stores the value, retints the slider when the sign flips,
 * refreshes the text through updateViews and notifies the listener only for user-made changes.
 * Widget fields are non-null only between onStart and onStop.
 */
package app.latency;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Range;
import android.view.LayoutInflater;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import audio.AudioCapabilities;

import app.audioeffects.DialogClickListener;
import app.audioeffects.SwitchFunction;

import app.callbacks.ActionConsumer2;
import app.callbacks.ClickHandler;
import app.callbacks.DispatchConsumer;

import com.dalrato.norviren.R;
import com.dalrato.norviren.widget.Slider2;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.materialswitch.MaterialSwitch;
import com.google.android.material.slider.Slider;
import com.google.android.material.textview.MaterialTextView;

import androidx.core.app.DialogCompat;

import config.Config;
import config.ConfigKey;

import androidx.appcompat.app.AppCompatDialogFragment;

import java.util.Objects;
import java.util.Optional;

import java.text.DecimalFormat;

import app.effect.ui.FragmentSwitchListener;

import runnables.MainThreadRunnable;

import app.text.TextViewHelper;

import app.ui.tint.SliderTints;

import androidx.appcompat.widget.TooltipCompat;

public final class UserLatencyDialogFragment extends AppCompatDialogFragment implements Slider.OnChangeListener {
    public static final int TAG_INDEX = 0;
    // region State-Specific Data
    public boolean hasSavedState;
    /**
     * Holds the last value seen by onValueChange and is compared with the next value to detect a
     * sign flip; it starts at 0, which counts as non-negative.
     */
    public float latency;
    // endregion
    // region Listeners
    public UserLatencyListener listener;
    // endregion
    // region Widgets
    public MaterialSwitch enableSwitch;
    public Slider2 slider;
    public MaterialButton decreaseButton;
    public MaterialButton increaseButton;
    public MaterialTextView subtitleView;
    public MaterialTextView bodyBufferView;
    // endregion
    // region Services
    public DecimalFormat decimalFormat;
    // endregion
    public interface UserLatencyListener {
        void onLatencyChanged(final UserLatencyDialogFragment fragment, final float latency);
        void onEnabledChanged(final boolean enabled);
    }
    @Override
    public void onAttach(final Context context) {
        super.onAttach(context);
        // The parent fragment must implement UserLatencyListener, or this cast throws
        // ClassCastException; with no parent fragment the listener stays null and notifications
        // are skipped.
        this.listener = (UserLatencyListener) getParentFragment();
    }
    @Override
    public void onCreate(final Bundle bundle) {
        super.onCreate(bundle);
        // services
        this.decimalFormat = new DecimalFormat();
        this.decimalFormat.setMinimumFractionDigits(0);
        // The fraction digits come from configuration for the current audio capabilities; with a
        // minimum of zero, whole values print without a decimal point, so 2 rather than 2.0.
        this.decimalFormat.setMaximumFractionDigits( //
                (int) Config.getValue(ConfigKey.SYNC_DECIMAL_FORMAT_MAXIMUM_FRACTIONAL_DIGITS, AudioCapabilities.get()) //
        );
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Once the format is dropped, later updateViews calls skip the subtitle text and show ? in
        // the buffer text.
        this.decimalFormat = null;
    }
    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so that no callback reaches the parent after detachment.
        this.listener = null;
    }
    @Override
    public void onStart() {
        super.onStart();
        // grab widgets
        final AlertDialog dialog = (AlertDialog) requireDialog();
        this.enableSwitch = (MaterialSwitch) DialogCompat.requireViewById(dialog, R.id.switchWidget);
        this.slider = (Slider2) DialogCompat.requireViewById(dialog, R.id.slider);
        this.decreaseButton = (MaterialButton) DialogCompat.requireViewById(dialog, R.id.decrease);
        this.increaseButton = (MaterialButton) DialogCompat.requireViewById(dialog, R.id.increase);
        this.subtitleView = (MaterialTextView) DialogCompat.requireViewById(dialog, R.id.subtitle);
        this.bodyBufferView = (MaterialTextView) DialogCompat.requireViewById(dialog, R.id.body_buffer);
        // initialize views
        this.enableSwitch.setChecked(requireArguments().getBoolean("ENABLED"));
        // Attached after the initial setChecked, so applying the ENABLED argument does not fire
        // this listener.
        this.enableSwitch.setOnCheckedChangeListener(new FragmentSwitchListener(1, this));
        TooltipCompat.setTooltipText(this.enableSwitch, getString(R.string.tooltip_user_latency_switch));
        final double[] latencyRange = requireArguments().getDoubleArray("LATENCY_RANGE");
        // Range.create throws IllegalArgumentException if the first bound exceeds the second, and
        // the array must hold at least two values.
        final Range<Double> range = Range.create(latencyRange[0], latencyRange[1]);
        // needs to be done BEFORE we call setValue():
        this.slider.setValueFrom(range.getLower().floatValue());
        this.slider.setValueTo(range.getUpper().floatValue());
        this.slider.addOnChangeListener(this);
        this.decreaseButton.setOnClickListener(new LatencyClickListener(this, 0));
        this.increaseButton.setOnClickListener(new ClickHandler(4, this));
        // The neutral button resets the slider to zero through type 1 of LatencyClickListener.
        dialog.getButton(DialogInterface.BUTTON_NEUTRAL).setOnClickListener(new LatencyClickListener(this, 1));
        // (state) latency
        if(!this.hasSavedState) {
            // Runs on the first start only and seeds the slider from LATENCY. Starts after an
            // onStop, or after a recreation where onCreateDialog saw a bundle, keep the slider's
            // current value and only clamp it into the range.
            SliderTints.setClampedValue(this.slider, (float) requireArguments().getDouble("LATENCY"));
            this.hasSavedState = true;
        }
        else SliderTints.clampValue(this.slider);
        this.enableSwitch.isChecked();
        updateViews();
        // force-callback. selectively adjusts colors
        onValueChange(this.slider, this.slider.getValue(), false);
    }
    @Override
    public void onStop() {
        super.onStop();
        // removing latency-change callback:
        Objects.requireNonNull(this.slider); this.slider.removeOnChangeListener(this);
        // Each widget field is nulled so that updateViews skips it, and a late callback after stop
        // touches no unbound view.
        this.slider = null;
        // removing checked-change callback:
        Objects.requireNonNull(this.enableSwitch).setOnCheckedChangeListener(null);
        this.enableSwitch = null;
        // remove subtitles:
        this.bodyBufferView = null;
        this.subtitleView = null;
        // remove buttons:
        Objects.requireNonNull(this.decreaseButton).setOnClickListener(null);
        this.decreaseButton = null;
        Objects.requireNonNull(this.increaseButton).setOnClickListener(null);
        this.increaseButton = null;
        ((AlertDialog) requireDialog()).getButton(DialogInterface.BUTTON_NEUTRAL).setOnClickListener(null);
    }
    @SuppressLint("RestrictedApi")
    @Override
    public void onValueChange(final Slider slider, final float value, final boolean fromUser) {
        // also called on init (fromUser == false), which applies the tint;
        // on user changes the tint is only switched when the sign of the latency flips.
        final boolean wasNegative = this.latency < 0;
        // Zero counts as non-negative, so moving from -0.1 to 0 switches the tint to the primary
        // accent, while moving from 0 to 0.1 leaves it unchanged.
        final boolean isNegative = value < 0;
        if(!fromUser || (wasNegative != isNegative)) {
            Optional.ofNullable(slider.getContext()) //
                    .map(new AccentColorFunction(isNegative)) //
                    .ifPresent(new ActionConsumer2(10, slider));
        }
        // Stored after the sign comparison, because that comparison needs the previous value.
        this.latency = value;
        updateViews();
        // Programmatic changes, such as the forced call from onStart, are not echoed back to the
        // listener.
        if(fromUser) Optional.ofNullable(this.listener) //
                .ifPresent(new LatencyChangeConsumer(this, value));
    }
    @Override
    public Dialog onCreateDialog(final Bundle bundle) {
        // A non-null bundle means the fragment is being recreated, so onStart clamps the current
        // slider value instead of reapplying LATENCY.
        this.hasSavedState = (bundle != null);

        final MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(requireContext());
        // Created without a listener; onStart installs one directly on the button, so a press does
        // not dismiss the dialog.
        builder.setNeutralButton(R.string.text_button_reset, null);
        builder.setNegativeButton(R.string.text_button_close, new DialogClickListener(this, 1));
        builder.setView(R.layout.dialog_view_user_latency);

        // A custom title view is inflated from its own layout; the present and absent cases go to
        // separate callbacks that each hold the builder.
        Optional.ofNullable(LayoutInflater.from(builder.getContext())
                .inflate(R.layout.dialog_title_user_latency, null)) //
                .ifPresentOrElse( //
                        new DispatchConsumer(17, builder), //
                        new MainThreadRunnable(5, builder) //
                        );
        return builder.create();
    }
    public final void updateViews() {
        // Reads the value from the slider rather than from the latency field, and falls back to 0
        // once the slider is unbound.
        final float latency = (Float) (Optional.ofNullable(this.slider) //
                .map(new SwitchFunction(15)) //
                .orElse(0.0f));
        if(this.enableSwitch != null) {
            final boolean enabled = this.enableSwitch.isChecked();
            TextViewHelper.setText(this.enableSwitch, getString( //
                    enabled ? R.string.text_label_user_latency_enabled : R.string.text_label_user_latency_disabled //
            ), TextView.BufferType.NORMAL);
            // set thumb icon
            final Drawable thumbDrawable = this.enableSwitch.getThumbIconDrawable();
            // The thumb icon changes only when it disagrees with the switch state, so repeated
            // refreshes leave the drawable alone.
            if(enabled&&thumbDrawable == null) this.enableSwitch.setThumbIconResource(R.drawable.switch_thumb_check_24);
            else if(!enabled && thumbDrawable != null) this.enableSwitch.setThumbIconDrawable(null);
        }
        if(this.subtitleView != null) {
            // The subtitle's text and its color come from two passes over the same latency: the
            // text through LatencySubtitleFunction and the color through LatencyFormatFunction
            // kind 0.
            Optional.ofNullable(this.decimalFormat) //
                    .map(new LatencySubtitleFunction(this, latency)) //
                    .ifPresent(new ActionConsumer2(11, this)); //
            Optional.ofNullable(this.subtitleView.getContext()) //
                    .map(new LatencyFormatFunction(0, latency)) //
                    .ifPresent(new ActionConsumer2(12, this.subtitleView)); //
        }
        if(this.bodyBufferView != null) {
            // latency added to the magnitude of the minimum latency
            final float adjLatency = (float) (latency + Math.abs(requireArguments().getDouble("MIN_LATENCY")));
            final CharSequence bodyBufferText;
            // For example, with MIN_LATENCY -0.5, a latency of -0.5 gives 0 and the zero text,
            // while 0.25 gives 0.75 formatted into the other text.
            if(adjLatency == 0) bodyBufferText = getString(R.string.body_user_latency_buffer_zero);
            else bodyBufferText = getString(R.string.body_user_latency_buffer_not_zero,
                    Optional.ofNullable(this.decimalFormat)
                            .map(new LatencyFormatFunction(1, adjLatency))
                            .orElse("?")
            );
            TextViewHelper.setText(this.bodyBufferView, bodyBufferText, TextView.BufferType.NORMAL);
        }
    }
}
