package app.effect.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.audiofx.AudioEffect;
import android.media.audiofx.PresetReverb;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dalrato.norviren.R;
import com.google.android.material.radiobutton.MaterialRadioButton;

import app.callbacks.ActionConsumer;
import app.callbacks.ClassCastFunction;
import app.callbacks.ClassPredicate;
import app.callbacks.ClickHandler;
import app.callbacks.SettingsProvider;
import app.callbacks.ValuePredicate;
import app.callbacks2.MappingFunction;
import app.broadcast.LocalBroadcastRegistry;
import app.media.Keys;
import app.ui.tint.FlaggedTint;
import androidx.core.view.ViewCompat;
import layout.LayoutChangeWatcher;
import com.google.android.material.color.utilities.Scheme;

import java.util.Objects;
import java.util.Optional;
import java.util.stream.IntStream;

import java.util.UUID;

/*
 * Detail fragment for an audio effect of type Preset Reverb
 */
public final class ReverbFragment extends AudioEffectFragment<PresetReverb> {

    // A unique identifier for the preset reverb audio type
    public static final UUID PRESET_REVERB_TYPE = AudioEffect.EFFECT_TYPE_PRESET_REVERB;

    /**
     * One instance is kept so the receiver registered in Z() is the same object unregistered in
     * a0().
     */
    @NonNull
    public final ReverbReceiver stateReceiver = new ReverbReceiver();

    /**
     * The child container that holds the preset group children
     */
    @Nullable
    public RadioGroup presetGroup;

    /**
     * Caches the tint state of the first preset toggle.
     */
    public FlaggedTint tintState;

    @Override
    public final UUID getEffectType() {
        return PRESET_REVERB_TYPE;
    }

    @Override
    public final void onSessionReady() {
        this.sendStateRequest();
    }

    /**
     * Results that arrive after cancellation, after P is cleared, with no bundle or with no preset
     * group are dropped. A missing "PRESET" key falls back to PRESET_NONE. An
     * IllegalStateException is thrown when no child passes both filters, for example when the
     * value has no toggle.
     */
    @Override
    public final void onResult(final Bundle result) {
        // the cancellation signal might indicate the task has been aborted
        if (!this.cancellationSignal.isCanceled() && this.getView() != null &&
            result != null && null != this.presetGroup) {

            // retrieve the selected preset of this audio effect
            final short presetValue = result.getShort("PRESET", PresetReverb.PRESET_NONE);

            // iterate the child objects of the radio group and select the given preset
            ((MaterialRadioButton) IntStream.range(0, this.presetGroup.getChildCount())
                .mapToObj(this.presetGroup::getChildAt)
                .filter(new ValuePredicate(28))
                .filter(new ReverbPresetPredicate(presetValue))
                .findFirst()
                .orElseThrow(IllegalStateException::new))
                    .setChecked(true);
        }
    }

    /**
     * Returns early when the view is gone. The colour scheme may be null, and it is still handed
     * to the layout callback.
     */
    public final void refreshListener() {
        if (null == this.presetGroup) {
            return; // bail out prematurely
        }

        // Null when v() is absent or is not a SettingsProvider.
        final Scheme colorScheme = (Scheme) Optional.ofNullable(this.getActivity())
            .filter(new ClassPredicate(SettingsProvider.class, 13))
            .map(new ClassCastFunction(SettingsProvider.class, 11))
            .map(new MappingFunction(27))
            .orElse(null);

        LayoutChangeWatcher.attach(this.presetGroup, new DispatchCallback(this, 0, colorScheme));
    }

    @Override
    public final View onCreateView(
        @NonNull final LayoutInflater inflater,
        @Nullable final ViewGroup container,
        @Nullable final Bundle savedState
    ) {
        // attachToRoot is false because the returned view is attached by the fragment framework,
        // not here.
        return inflater.inflate(R.layout.fragment_audio_effect_preset_reverb, container, false);
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();

        // Throws if no view was created. The children are processed before the group reference is
        // dropped below, because the stream reads the group.
        IntStream.range(0, Objects.requireNonNull(this.presetGroup).getChildCount())
            .mapToObj(this.presetGroup::getChildAt)
            .filter(new ValuePredicate(27))
            .forEach(new ActionConsumer(16));

        this.presetGroup = null; // release
    }

    @Override
    public final void onStart() {
        super.onStart();

        // listen for color scheme change broadcasts
        final LocalBroadcastRegistry registry = LocalBroadcastRegistry.getInstance(this.requireContext());
        // Paired with the unregister call in a0(). The same receiver instance must be used for
        // both.
        registry.registerReceiver(this.stateReceiver, new IntentFilter(Keys.INTENT_COLOR_SCHEME_CHANGED));

        // Applies the current scheme now instead of waiting for the first broadcast.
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

        // reference to the container that holds one or more preset visuals
        this.presetGroup = (RadioGroup) ViewCompat.requireViewById(view, R.id.container);

        // reference to LayoutInflater instance to create child views with
        final LayoutInflater inflater = this.getLayoutInflater();

        // iterate the names for each available preset
        String[] names = this.getResources().getStringArray(R.array.preset_reverb_names);
        // The array index is the preset ID. The toggle at position p is tagged (short) p, so the
        // third name gets tag 2.
        for (int p = 0, len = names.length; p < len; p++) { // presets are derived from position within names array

            final String name = names[p]; // re-reference the current label for this preset
            // The group is passed only for layout params. The toggle is attached below with
            // addView.
            final MaterialRadioButton toggle = (MaterialRadioButton) inflater.inflate(R.layout.item_effect_property_radio_button,
                    this.presetGroup, false); // do not attach yet

            // assign an event callback, a visual label & save the preset ID as a tag
            toggle.setOnClickListener(new ClickHandler(3, this));
            toggle.setText(name, TextView.BufferType.NORMAL);
            // onResult matches this tag against the "PRESET" value it receives.
            toggle.setTag(R.id.tag_preset_reverb, (short) p);

            // commit current visual to a group and set checked state if is initial
            // preset in queue
            this.presetGroup.addView(toggle);
            // Only the first toggle starts checked. onResult later checks the toggle for the
            // effect's actual preset.
            toggle.setChecked((0 == p));

            // memoize tint state during the first iteration (any will do)
            if (null == this.tintState) {
                // Captured once. The field is never cleared, so the value survives view
                // recreation.
                this.tintState = new FlaggedTint(toggle.isUseMaterialThemeColors(), toggle.getButtonTintList());
            }
        }
    }

    @Override
    public final void registerControllerCallback() {
        super.registerControllerCallback();

        // request the current effect state once it is available
        if (this.getController() != null) {
            // Unlike onSessionReady, the request is sent only when v0() is non-null.
            this.sendStateRequest();
        }
    }

    private final class ReverbReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            final String action = intent.getAction();

            // Putting the constant first handles a null action. Other actions are ignored.
            if (Keys.INTENT_COLOR_SCHEME_CHANGED.equals(action)) {
                refreshListener();
            }
        }
    }
}
