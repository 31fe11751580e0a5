/*
 * Shows a bottom sheet that pages through the audio effects a media session reports, one tab per
 * effect type, with a toolbar switch that turns the visible effect on or off and a menu to save,
 * apply, delete and clear presets. The host activity supplies the media controller. Once it
 * connects, the session's extras decide which types are available and enabled, and a preset-name
 * request fills the menu. Each change is sent back as a custom session command, most with a result
 * receiver bound to the main-thread handler. View fields are set in onViewCreated and cleared in
 * onDestroyView, and callbacks registered in onStart are removed in onStop, so most methods return
 * early when a view or the controller is null.
 */
package app.audioeffects;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.media.audiofx.AudioEffect;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.text.TextUtils;
import android.util.ArrayMap;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.MainThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.MenuCompat;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.dalrato.norviren.R;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.google.android.material.materialswitch.MaterialSwitch;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;

import app.broadcast.LocalBroadcastRegistry;
import app.callbacks.SettingsProvider;
import app.callbacks2.ControllerSource;
import app.effect.ui.AudioEffectFragment;
import app.effect.ui.BassBoostFragment;
import app.effect.ui.EqualizerFragment;
import app.effect.ui.LoudnessEnhancerFragment;
import app.effect.ui.ReverbFragment;
import app.effect.ui.VirtualizerFragment;
import app.media.Keys;
import app.prefs.PreferenceStore;
import signal.DoneSignal;
import com.google.android.material.color.utilities.Scheme;
import app.ui.tint.MaterialSwitchTints;
import app.ui.tint.TriTint;

import java.util.Objects;
import java.util.Optional;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

public final class AudioEffectsDialog<FX extends AudioEffect> extends BottomSheetDialogFragment
        implements Toolbar.OnMenuItemClickListener, TabLayoutMediator.TabConfigurationStrategy,
        SavePresetDialog.PresetSaveListener,
        PresetDeleteDialog.OnPresetsDeletedListener, AudioEffectFragment.EffectHost<FX> {
    /**
     * Maps each supported effect type to the string used as its tab title. onConfigureTab unboxes
     * the lookup, so every type the pager offers needs a key here. Map.of rejects duplicate keys,
     * so the five type constants must be distinct or class initialisation fails.
     */
    public static final Map<UUID, Integer> displayNameResIds = Map.of(
            EqualizerFragment.effectUuid, R.string.display_name_effect_type_equalizer,
            BassBoostFragment.BASS_BOOST_TYPE, R.string.display_name_effect_type_bass_boost,
            LoudnessEnhancerFragment.effectType, R.string.display_name_effect_type_loudness_enhancer,
            ReverbFragment.PRESET_REVERB_TYPE, R.string.display_name_effect_type_preset_reverb,
            VirtualizerFragment.VIRTUALIZER_TYPE, R.string.display_name_effect_type_virtualizer
    );
    /**
     * Content description for each tab, keyed by the same five types as the title map and looked
     * up the same way.
     */
    public static final Map<UUID, Integer> descriptionResIds = Map.of(
            EqualizerFragment.effectUuid, R.string.content_description_effect_type_equalizer,
            BassBoostFragment.BASS_BOOST_TYPE, R.string.content_description_effect_type_bass_boost,
            LoudnessEnhancerFragment.effectType, R.string.content_description_effect_type_loudness_enhancer,
            ReverbFragment.PRESET_REVERB_TYPE, R.string.content_description_effect_type_preset_reverb,
            VirtualizerFragment.VIRTUALIZER_TYPE, R.string.content_description_effect_type_virtualizer
    );
    /**
     * Fixed sequence of the five known effect types; built with List.of, so it cannot be changed
     * at runtime.
     */
    public static final List<UUID> effectTypeOrder = List.of(
            EqualizerFragment.effectUuid,
            LoudnessEnhancerFragment.effectType,
            BassBoostFragment.BASS_BOOST_TYPE,
            VirtualizerFragment.VIRTUALIZER_TYPE,
            ReverbFragment.PRESET_REVERB_TYPE
    );
    /**
     * Cancelled in onDestroy, so anything holding this signal can tell that the dialog has been
     * destroyed.
     */
    public final CancellationSignal cancellationSignal = new CancellationSignal();
    /**
     * Main-looper handler given to every result receiver created here, so command replies can be
     * delivered on the UI thread where the views are touched.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Exposed to effect pages through getState.
     */
    public final DoneSignal<Void> doneSignal = new DoneSignal<>();
    /**
     * Taken from the host activity in onAttach and cleared in onDetach; getMediaController returns
     * null whenever this is null.
     */
    public @Nullable ControllerSource controllerProvider;
    public @Nullable
    ViewPager2 viewPager;
    public @Nullable EffectPagerAdapter presetPagerAdapter;
    public @Nullable MaterialToolbar toolbar;
    /**
     * Last height reported by each effect page, used as that page's bottom sheet peek height.
     */
    public final ArrayMap<UUID, Integer> heightsByType = new ArrayMap<>();
    /**
     * Runs on each page switch. The toolbar switch and subtitle are recomputed for the new page,
     * the sheet's peek height follows that page's cached height, and the page's type is saved so
     * updateEffectTypes can reopen the same effect later.
     */
    public final ViewPager2.OnPageChangeCallback pageChangeListener = new ViewPager2.OnPageChangeCallback() {
        @Override
        public final void onPageSelected(int position) {
            var dialog = AudioEffectsDialog.this;
            dialog.updateToolbarMenu();
            dialog.updatePeekHeight();
            // Remember the type of the selected effect.
            final var descriptor = dialog.getCurrentDescriptor();
            if (descriptor != null) {
                SharedPreferences.Editor editor = PreferenceStore.fromContext(dialog.requireContext()).prefs.edit();
                editor.putString(PreferenceStore.PreferenceKey.LAST_AUDIO_EFFECT_DIALOG_PAGE_TYPE.keyName,
                        descriptor.type.toString());
                // apply writes asynchronously, so the page switch is not held up by disk I/O.
                editor.apply();
            }
        }
    };
    /**
     * Attached to the decor view in onViewCreated and removed in onDestroyView.
     */
    public final LayoutWidthListener layoutChangeListener = new LayoutWidthListener(this);
    /**
     * Types the session reports as enabled; replaced only when the reported set differs, which
     * triggers a page refresh.
     */
    public Set<UUID> enabledEffectTypes = Collections.emptySet();
    /**
     * Reacts only to the color-scheme broadcast it is registered for in onStart (and unregistered
     * from in onStop), re-theming the sheet.
     */
    public final BroadcastReceiver presetChangeReceiver = new BroadcastReceiver() {
        @Override
        public final void onReceive(Context context, Intent intent) {
            var action = intent.getAction();
            if (Keys.INTENT_COLOR_SCHEME_CHANGED.equals(action)) {
                // A color scheme was activated.
                refreshUi();
            }
        }
    };
    public @Nullable
    LinearLayout decorView;
    public @Nullable
    TabLayout tabLayout;
    public @Nullable
    TabLayoutMediator tabLayoutMediator;
    /**
     * Added on top of the cached page height in updatePeekHeight, so the peek is the page height
     * plus this value.
     */
    public int extraPeekHeight;
    public @Nullable
    AudioEffectsDialog<FX>.MediaConnectionCallback connectionCallback;
    /**
     * Preset names from the last reply to the preset-name request; null until one arrives. Their
     * array indices double as menu item orders, so onMenuItemClick can map a clicked item back to
     * its name.
     */
    public String[] presetNames;
    /**
     * Tab colours as inflated, captured in onViewCreated before any theme tint is applied.
     */
    public @Nullable
    TriTint tabColorStates;
    public MaterialSwitchTints.SwitchTintState tabColorListener;
    /**
     * Created on the first connection and registered with the controller. onStop unregisters it
     * and drops it, so the next connection makes a fresh one.
     */
    public @Nullable AudioEffectsDialog<FX>.MediaControllerCallback controllerCallback;

    /**
     * Asks the session for the preset names; without a controller nothing is sent. The reply goes
     * to a PresetsResultReceiver bound to this dialog and the main-thread handler.
     */
    public static void requestEffectList(AudioEffectsDialog<?> dialog) {
        var callback = new PresetsResultReceiver(dialog, dialog.handler);
        Optional.ofNullable(dialog.getMediaController()).ifPresent(controller -> {
            controller.sendCommand(Keys.COMMAND_GET_AUDIO_EFFECT_PRESET_NAMES,
                    null, callback);
        });
    }

    /**
     * Syncs the pager with the session's list of available types and, once per view, wires the
     * pager to the adapter. A missing controller, extras bundle or key yields an empty array,
     * which clears the pages. The adapter list is replaced and notified only when Arrays.equals
     * finds a difference, so repeated extras updates with the same types do nothing here.
     */
    public static void updateEffectTypes(@NonNull AudioEffectsDialog<?> fragment) {
        if (fragment.presetPagerAdapter == null) {
            // The adapter does not exist yet or anymore.
            return;
        }
        var descriptors = Optional.ofNullable(fragment.getMediaController())
                .map(MediaControllerCompat::getExtras)
                .map(bundle -> bundle.getStringArray(Keys.EXTRA_AUDIO_EFFECT_TYPES_AVAILABLE_KEY))
                .map(array -> {
                    // Convert String UUIDs to UUIDs.
                    return Arrays.stream(array).map(UUID::fromString).toArray(UUID[]::new);
                })
                .orElse(new UUID[0]);
        if (!Arrays.equals(descriptors, fragment.presetPagerAdapter.uuids)) {
            fragment.presetPagerAdapter.uuids = descriptors;
            // The types have changed.
            fragment.presetPagerAdapter.notifyDataSetChanged();
        }
        var vp = fragment.viewPager;
        // If the ViewPager instance has been destroyed (null), skip it.
        if (vp != null && vp.getAdapter() != fragment.presetPagerAdapter) {
            vp.setAdapter(fragment.presetPagerAdapter);
            // Attach the tabs.
            Optional.ofNullable(fragment.tabLayoutMediator)
                    .ifPresent(TabLayoutMediator::attach);
            // Restore the last selected effect.
            final var store = PreferenceStore.fromContext(fragment.requireContext());
            // The stored string came from UUID.toString in the page listener, so it parses back;
            // an empty string is filtered out first. Example: a stored type found at index 3 of
            // descriptors jumps straight to page 3 without animation, while a type no longer
            // available gives -1 and the pager stays where it is.
            Optional.ofNullable(store.prefs.getString(
                            PreferenceStore.PreferenceKey.LAST_AUDIO_EFFECT_DIALOG_PAGE_TYPE.keyName, null))
                    .filter(uuidString -> !uuidString.isEmpty())
                    .ifPresent(uuidString -> {
                        // Convert the UUID string to a pager adapter position.
                        final var index = Arrays.asList(descriptors).indexOf(UUID.fromString(uuidString));
                        if (index >= 0) {
                            vp.setCurrentItem(index, false);
                        }
                    });
        }
    }

    /**
     * Sets the label from the checked state and copies that state into the selected flag on
     * MaterialSwitch instances; other CompoundButtons only get the label.
     */
    public static void updateSwitchText(CompoundButton button) {
        final var isChecked = button.isChecked();
        final var label = isChecked ?
                R.string.text_label_switch_server_open : R.string.text_label_switch_unchecked;
        button.setText(label, TextView.BufferType.NORMAL);
        // Reflect the state on the switch.
        Optional.of(button)
                .filter(MaterialSwitch.class::isInstance)
                .map(MaterialSwitch.class::cast)
                .ifPresent(switchButton -> switchButton.setSelected(isChecked));
    }

    /**
     * Called from the toolbar switch listener. The change is sent only when both a controller and
     * a current page exist, as an ENABLED flag for that page's type with no result receiver.
     * Otherwise the switch is flipped back, so it is not left showing a change that was never
     * sent.
     */
    @MainThread
    public static void onEnableSwitchToggled(AudioEffectsDialog<?> dialog,
                                             CompoundButton switchButton,
                                             boolean isChecked) {
        // Apply new value to the effect.
        final var controller = dialog.getMediaController();
        final var currentDescriptor = dialog.getCurrentDescriptor();
        if (controller != null && currentDescriptor != null) {
            final var params = new Bundle(1);
            params.putBoolean("ENABLED", isChecked);
            dialog.sendEffectParams(currentDescriptor.type, params, null);
            // Update the label text.
            updateSwitchText(switchButton);
        } else {
            // Revert the value to the previous state.
            switchButton.setChecked(!isChecked);
        }
    }

    /**
     * Applies a named preset through the session. A null name is passed through unchanged and is
     * what the default-preset menu item sends. The reply goes to an EffectRefreshReceiver, and
     * with no controller the call does nothing.
     */
    public final void applyPreset(@Nullable String name) {
        final var mediaController = getMediaController();
        if (mediaController == null) {
            return;
        }
        final var params = new Bundle(1);
        params.putString(Keys.EXTRA_AUDIO_EFFECT_PRESET_NAME_KEY, name);
        final var resultReceiver = new EffectRefreshReceiver(this, handler);
        mediaController.sendCommand(Keys.COMMAND_APPLY_AUDIO_EFFECT_PRESET, params, resultReceiver);
    }

    /**
     * Maps the pager's current position to a descriptor. Returns null when the pager or adapter is
     * gone or the position lies outside the adapter's uuids, for example position 0 while the type
     * list is still empty.
     */
    public final @Nullable AudioEffect.Descriptor getCurrentDescriptor() {
        if (viewPager != null && presetPagerAdapter != null) {
            final var position = viewPager.getCurrentItem();
            if (position >= 0 && position < presetPagerAdapter.uuids.length) {
                return presetPagerAdapter.getDescriptor(position);
            }
        }
        return null;
    }

    public final @Nullable MediaControllerCompat getMediaController() {
        return controllerProvider == null ? null : controllerProvider.getMediaControllerCompat();
    }

    /**
     * Applies the colour scheme from the host activity if it is a SettingsProvider. With no
     * scheme, every tint below is set to null, which clears it. The sheet container is found by
     * climbing from the fragment view through its parents to the view with the bottom sheet id; if
     * none matches, the background is left alone.
     */
    public final void refreshUi() {
        // Update the theme.
        final var colorScheme = Optional.ofNullable(getActivity())
                .filter(SettingsProvider.class::isInstance)
                .map(SettingsProvider.class::cast)
                .map(SettingsProvider::getSettings)
                .orElse(null);
        // Set the bottom sheet color
        final var backgroundColor = Optional.ofNullable(colorScheme)
                .map(Scheme::getSurface)
                .map(ColorStateList::valueOf)
                .orElse(null);
        for (View view = getView(); view != null; view = (View) view.getParent()) {
            if (view.getId() == R.id.design_bottom_sheet) {
                view.setBackgroundTintList(backgroundColor);
                break;
            }
        }
        // Tint the enable switch.
        Optional.ofNullable(toolbar)
                .map(Toolbar::getMenu)
                .map(menu -> menu.findItem(R.id.enable))
                .map(MenuItem::getActionView)
                .filter(MaterialSwitch.class::isInstance)
                .map(MaterialSwitch.class::cast)
                .ifPresent(switchButton -> {
                    final var tintList = Optional.ofNullable(colorScheme)
                            .map(scheme -> ColorStateList.valueOf(scheme.getPrimary()))
                            .orElse(null);
                    switchButton.setThumbTintList(tintList);
                });
        Optional.ofNullable(tabLayout)
                .ifPresent(tabs -> tabs.setTabIconTint(Optional.ofNullable(colorScheme)
                        .map(scheme -> ColorStateList.valueOf(scheme.getPrimary()))
                        .orElse(null)));
    }

    /**
     * Replaces any dialog already shown under the shared tag with the given one, in a single
     * transaction that goes on the back stack. DialogFragment.show commits that transaction and
     * the returned value is its back stack identifier.
     */
    public final int showDialog(FragmentManager manager, DialogFragment dialog) {
        Objects.requireNonNull(manager);
        final FragmentTransaction transaction = manager.beginTransaction();
        var previous = manager.findFragmentByTag("DIALOG_IN_AUDIO_EFFECTS");
        // Remove any residual Dialog.
        if (previous != null) {
            transaction.remove(previous);
        }
        transaction.addToBackStack(null);
        transaction.setReorderingAllowed(true);
        // Add the new Dialog instance.
        return dialog.show(transaction, "DIALOG_IN_AUDIO_EFFECTS");
    }

    /**
     * Sets the peek height of the bottom sheet to match the current effect's height.
     */
    public final void updatePeekHeight() {
        if (viewPager == null || presetPagerAdapter == null) {
            return;
        }
        final var outerPosition = viewPager.getCurrentItem();
        // NO_POSITION is -1; a position past the end occurs when the type list has shrunk.
        if (outerPosition == RecyclerView.NO_POSITION || outerPosition >= presetPagerAdapter.uuids.length) {
            return;
        }
        final var dialog = (BottomSheetDialog) getDialog();
        final BottomSheetBehavior<FrameLayout> behavior = dialog == null ? null : dialog.getBehavior();
        if (behavior == null) {
            return;
        }
        // The scroll offset between pages is not tracked, so the current page is used as is.
        final float offset = 0.0f;
        // Example: current item 2 gives position 2.0, so floor and ceil both select page 2 and the
        // peek height is that page's own cached height.
        final double position = outerPosition + offset;
        final var descriptor = presetPagerAdapter.getDescriptor((int) Math.floor(position));
        if (descriptor == null) {
            return;
        }
        // If no height has been cached for this type yet, the peek height is left unchanged.
        final var firstValue = heightsByType.get(descriptor.type);
        if (firstValue == null) {
            return;
        }
        final var nextDescriptor = presetPagerAdapter.getDescriptor((int) Math.ceil(position));
        if (nextDescriptor == null) {
            return;
        }
        final var secondValue = heightsByType.get(nextDescriptor.type);
        // Interpolation between the current and next page's heights. At offset 0 this reduces to
        // firstValue.
        final int preferredHeight = secondValue != null
                ? firstValue + (int) ((secondValue - firstValue) * offset)
                : firstValue;
        // Example: a cached page height of 480 px with extraPeekHeight 56 gives an animated peek
        // of 536.
        behavior.setPeekHeight(preferredHeight + extraPeekHeight, true);
    }

    /**
     * Reads the enabled types from the session extras into a set; a missing controller, extras
     * bundle or key counts as none enabled. Pages are rebound only when the set differs, so they
     * can reflect the new state.
     */
    public final void updateEnabledTypes() {
        final Set<UUID> types = Optional.ofNullable(getMediaController())
                .map(MediaControllerCompat::getExtras)
                .map(e -> e.getStringArray(Keys.EXTRA_AUDIO_EFFECT_TYPES_ENABLED_KEY))
                .map(array -> Arrays.stream(array).map(UUID::fromString).collect(Collectors.toSet()))
                .orElseGet(Collections::emptySet);
        if (!Objects.equals(types, enabledEffectTypes)) {
            enabledEffectTypes = types;
            // Refresh the pages.
            if (presetPagerAdapter != null) {
                presetPagerAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Rebuilds the toolbar from the current controller state: switch availability, subtitle,
     * switch state for the visible page and the preset items. Each part is recomputed from
     * scratch, so the method can be called repeatedly.
     */
    public final void updateToolbarMenu() {
        final Menu menu = Optional.ofNullable(toolbar).map(Toolbar::getMenu).orElse(null);
        if (menu == null) {
            return;
        }
        final var enableSwitch = Optional.ofNullable(menu.findItem(R.id.enable))
                .map(MenuItem::getActionView)
                .filter(MaterialSwitch.class::isInstance)
                .map(MaterialSwitch.class::cast)
                .orElse(null);
        final var controller = getMediaController();
        if (enableSwitch != null) {
            // The switch can only be toggled while a controller exists.
            enableSwitch.setEnabled(controller != null);
        }
        final var extras = Optional.ofNullable(controller).map(MediaControllerCompat::getExtras).orElse(null);
        final Set<UUID> enabledTypes = Optional.ofNullable(extras)
                .map(bundle -> bundle.getStringArray(Keys.EXTRA_AUDIO_EFFECT_TYPES_ENABLED_KEY))
                .map(array -> Arrays.stream(array).map(UUID::fromString).collect(Collectors.toSet()))
                .orElseGet(Collections::emptySet);
        final int enabledCount = enabledTypes.size();
        final int availableCount = Optional.ofNullable(extras)
                .map(bundle -> bundle.getStringArray(Keys.EXTRA_AUDIO_EFFECT_TYPES_AVAILABLE_KEY))
                .map(array -> array.length)
                .orElse(0);
        // Example: 2 enabled out of 5 available formats the subtitle with 2 and 5; with none
        // enabled the subtitle is cleared. The toolbar is non-null here because the menu came from
        // it.
        final String subtitle = enabledCount == 0 ? null
                : getString(R.string.subtitle_audio_effects_enabled, enabledCount, availableCount);
        toolbar.setSubtitle(subtitle);
        if (enableSwitch != null) {
            // Change the state without reporting it back to the effect.
            enableSwitch.setOnCheckedChangeListener(null);
            final boolean checked = Optional.ofNullable(getCurrentDescriptor())
                    .map(descriptor -> descriptor.type)
                    .map(enabledTypes::contains)
                    .orElse(Boolean.FALSE);
            // The finally block reattaches the listener even if setting the state throws, so the
            // switch does not stay disconnected from the effect.
            try {
                enableSwitch.setChecked(checked);
                updateSwitchText(enableSwitch);
            } finally {
                enableSwitch.setOnCheckedChangeListener(
                        (button, isChecked) -> onEnableSwitchToggled(this, button, isChecked));
            }
        }
        // Replace the preset items.
        while (true) {
            // Removes the preset items one per pass, because they all share one id and findItem
            // returns a single match at a time.
            final MenuItem item = menu.findItem(R.id.item_preset);
            if (item == null) {
                break;
            }
            menu.removeItem(item.getItemId());
        }
        if (presetNames != null) {
            for (int i = 0; i < presetNames.length; i++) {
                final var name = presetNames[i];
                if (!TextUtils.isEmpty(name)) {
                    // The array index becomes the item's order, which onMenuItemClick reads back.
                    // Empty names are skipped without shifting indices: for names A, empty, B the
                    // items get orders 0 and 2, and picking B looks up index 2.
                    menu.add(R.id.group_presets, R.id.item_preset, i, name);
                }
            }
        }
        // Preset management is offered only once at least one name is known.
        Optional.ofNullable(menu.findItem(R.id.manage_presets))
                .ifPresent(item -> item.setEnabled(presetNames != null && presetNames.length != 0));
    }

    @Override
    @MainThread
    public final void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // The host activity must implement ControllerSource, otherwise this cast throws when the
        // dialog attaches.
        controllerProvider = (ControllerSource) requireActivity();
    }

    @Override
    public final void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The adapter lives for the whole fragment, across views, and is dropped in onDestroy;
        // updateEffectTypes returns early while it is null.
        presetPagerAdapter = new EffectPagerAdapter(this);
    }

    @Override
    public final View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_dialog_audio_effects, container, false);
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // Signals cancellation to anything holding the signal before the adapter is released.
        cancellationSignal.cancel();
        presetPagerAdapter = null;
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        // The requireNonNull calls assume onViewCreated ran for this view. Each listener
        // registered there is undone here, and the view fields are cleared so they do not outlive
        // the view.
        Objects.requireNonNull(tabLayoutMediator).detach();
        tabLayoutMediator = null;
        // Detach the enable switch handler.
        Optional.ofNullable(Objects.requireNonNull(toolbar).getMenu())
                .map(menu -> menu.findItem(R.id.enable))
                .map(MenuItem::getActionView)
                .filter(MaterialSwitch.class::isInstance)
                .map(MaterialSwitch.class::cast)
                .ifPresent(switchButton -> switchButton.setOnCheckedChangeListener(null));
        // Detach the navigation handler.
        toolbar.setNavigationOnClickListener(null);
        toolbar = null;
        Objects.requireNonNull(viewPager).unregisterOnPageChangeCallback(pageChangeListener);
        viewPager = null;
        tabLayout = null;
        Objects.requireNonNull(decorView).removeOnLayoutChangeListener(layoutChangeListener);
        decorView = null;
    }

    @Override
    public final void onDetach() {
        super.onDetach();
        controllerProvider = null;
    }

    @Override
    public final void onStart() {
        super.onStart();
        connectionCallback = new MediaConnectionCallback();
        // Registers for connection events. If a controller already exists, onConnected is invoked
        // directly so setup runs without waiting for a new connection event.
        Objects.requireNonNull(controllerProvider).addCallback(connectionCallback);
        if (getMediaController() != null) {
            // We are already connected.
            connectionCallback.onConnected();
        }
        LocalBroadcastRegistry.getInstance(requireContext()).registerReceiver(presetChangeReceiver,
                new IntentFilter(Keys.INTENT_COLOR_SCHEME_CHANGED));
        // Applies the current scheme straight away, since a change made while stopped was not
        // delivered to the unregistered receiver.
        refreshUi();
    }

    @Override
    public final void onStop() {
        super.onStop();
        LocalBroadcastRegistry.getInstance(requireContext()).unregisterReceiver(presetChangeReceiver);
        // Undoes onStart. The controller callback is unregistered only if a controller still
        // exists, but it is dropped either way so onConnected builds a new one.
        Objects.requireNonNull(controllerProvider)
                .removeCallback(Objects.requireNonNull(connectionCallback));
        connectionCallback = null;
        if (controllerCallback != null) {
            Optional.ofNullable(getMediaController())
                    .ifPresent(mediaController -> {
                        mediaController.unregisterCallback(controllerCallback);
                    });
            controllerCallback = null;
        }
    }

    @Override
    public final void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // requireViewById throws if the layout lacks any of these ids; the toolbar and tabs sit
        // inside the decor view.
        decorView = (LinearLayout) ViewCompat.requireViewById(view, R.id.decor);
        toolbar = (MaterialToolbar) ViewCompat.requireViewById(decorView, R.id.toolbar);
        tabLayout = (TabLayout) ViewCompat.requireViewById(decorView, R.id.tab_layout);
        viewPager = (ViewPager2) ViewCompat.requireViewById(view, R.id.view_pager);
        // Add a listener to know when the bottom sheet's decor view size changes.
        decorView.addOnLayoutChangeListener(layoutChangeListener);
        toolbar.setOnMenuItemClickListener(this);
        toolbar.setNavigationOnClickListener(button -> dismiss());
        final Menu menu = toolbar.getMenu();
        MenuCompat.setGroupDividerEnabled(menu, true);
        // Handle the enable switch.
        Optional.ofNullable(menu.findItem(R.id.enable))
                .map(MenuItem::getActionView)
                .filter(MaterialSwitch.class::isInstance)
                .map(MaterialSwitch.class::cast)
                .ifPresent(switchButton -> switchButton.setOnCheckedChangeListener(
                        (button, isChecked) -> onEnableSwitchToggled(this, button, isChecked)));
        viewPager.registerOnPageChangeCallback(pageChangeListener);
        // Keeps one page on each side of the visible one bound; those off-screen pages may report
        // heights too, which onHeightChanged caches without applying.
        viewPager.setOffscreenPageLimit(1);
        // Keep the tab colors the layout starts with.
        tabColorStates = new TriTint(tabLayout.getTabIconTint(), tabLayout.getTabTextColors(),
                tabLayout.getTabRippleColor());
        // Allow the TabLayout to respond to updates in the selected page.
        tabLayoutMediator = new TabLayoutMediator(tabLayout, viewPager, this);
    }

    @Override
    public final void onHeightChanged(AudioEffectFragment<FX> fragment, int height) {
        final var uuid = fragment.getEffectType();
        // Cache the height for later use.
        final var previousValue = heightsByType.put(uuid, height);
        if (Objects.equals(previousValue, height)) {
            // The value did not change; do nothing.
            return;
        }
        // Only proceed if this is the current fragment.
        final var currentDescriptor = getCurrentDescriptor();
        // Heights reported by off-screen pages must not change the peek height of the visible one.
        if (currentDescriptor == null || !currentDescriptor.type.equals(uuid)) {
            return;
        }
        updatePeekHeight();
    }

    @Override
    public final void onSave(String name) {
        Optional.ofNullable(getMediaController())
                .ifPresent(mediaController -> {
                    final var params = new Bundle(1);
                    params.putString(Keys.EXTRA_AUDIO_EFFECT_PRESET_NAME_KEY, name);
                    final var resultReceiver = new EditPresetReceiver(this, handler);
                    mediaController.sendCommand(Keys.COMMAND_EDIT_AUDIO_EFFECT_PRESET,
                            params, resultReceiver);
                });
    }

    @Override
    public final void onDeleted(String[] names) {
        // An empty selection sends nothing. The names go in as a string array under the key used
        // for a single preset name, and the receiver is also given the list.
        if (names.length == 0) {
            return;
        }
        Optional.ofNullable(getMediaController())
                .ifPresent(mediaController -> {
                    final var params = new Bundle(1);
                    params.putStringArray(Keys.EXTRA_AUDIO_EFFECT_PRESET_NAME_KEY, names);
                    final var resultReceiver = new RemovePresetsReceiver(this, handler, names);
                    mediaController.sendCommand(Keys.COMMAND_REMOVE_AUDIO_EFFECT_PRESETS,
                            params, resultReceiver);
                });
    }

    @Override
    public final void onConfigureTab(@NonNull TabLayout.Tab tab, int position) {
        final var descriptor = Objects.requireNonNull(presetPagerAdapter).getDescriptor(position);
        if (descriptor != null) {
            tab.setText(displayNameResIds.get(descriptor.type));
            tab.setContentDescription(descriptionResIds.get(descriptor.type));
        }
    }

    @Override
    public final DoneSignal getState() {
        return doneSignal;
    }

    @SuppressLint("NonConstantResourceId")
    @Override
    public final boolean onMenuItemClick(MenuItem item) {
        final var id = item.getItemId();
        if (id == R.id.save_preset) {
            final var f = new SavePresetDialog();
            final var args = new Bundle(2);
            // The names are passed only when known, so before the first preset reply the save
            // dialog gets no names key.
            if (presetNames != null) {
                args.putStringArray("names", presetNames);
            }
            f.setArguments(args);
            showDialog(getChildFragmentManager(), f);
        } else if (id == R.id.manage_presets) {
            if (presetNames != null) {
                final var f = new PresetDeleteDialog();
                final var args = new Bundle(1);
                args.putStringArray("names", presetNames);
                f.setArguments(args);
                showDialog(getChildFragmentManager(), f);
            }
        } else if (id == R.id.apply_default_preset) {
            applyPreset(null);
        } else if (id == R.id.clear_effect_properties) {
            final var currentDescriptor = getCurrentDescriptor();
            if (currentDescriptor != null) {
                final var resultReceiver = new EffectResultReceiver(this, handler);
                // Sends null properties for the current type, which the clear item relies on; the
                // reply goes to an EffectResultReceiver.
                sendEffectParams(currentDescriptor.type, null, resultReceiver);
            }
        } else if (id == R.id.item_preset) {
            item.getGroupId();
            // The order was set to the name's index when the item was added, so it indexes
            // presetNames directly; the bounds check covers a list that has changed since.
            final var index = item.getOrder();
            final var name = (presetNames != null && index >= 0 && index < presetNames.length) ?
                    presetNames[index] : null;
            if (name != null) {
                applyPreset(name);
            }
        } else {
            return false;
        }
        return true;
    }

    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {
        // The cast relies on BottomSheetDialogFragment creating a BottomSheetDialog.
        // setSkipCollapsed(false) lets the sheet rest collapsed at the peek height that
        // updatePeekHeight sets.
        final var dialog = (BottomSheetDialog) super.onCreateDialog(savedInstanceState);
        final var behavior = dialog.getBehavior();
        behavior.setSkipCollapsed(false);
        // Also save the peek height with the state.
        behavior.setSaveFlags(behavior.getSaveFlags() | BottomSheetBehavior.SAVE_PEEK_HEIGHT);
        return dialog;
    }

    /**
     * Wraps properties two levels deep. For type T and properties {ENABLED=true}, the command
     * carries {properties key: {T as string: {ENABLED=true}}}. Null properties are stored as a
     * null bundle under the type. With no controller nothing is sent and the receiver never gets a
     * reply.
     */
    public final void sendEffectParams(UUID type, Bundle properties,
                                       EffectResultReceiver resultReceiver) {
        final var mediaController = getMediaController();
        if (mediaController == null) {
            return;
        }
        // Wrap the parameters with a Bundle whose key is the UUID of the corresponding effect Descriptor.
        final var extras = new Bundle(1);
        extras.putBundle(type.toString(), properties);
        final var params = new Bundle(1);
        params.putBundle(Keys.EXTRA_AUDIO_EFFECT_PROPERTIES_KEY, extras);
        mediaController.sendCommand(Keys.COMMAND_SET_AUDIO_EFFECT_PROPERTIES,
                params, resultReceiver);
    }

    /**
     * Reacts to the host's media connection. On connect it registers for session updates and pulls
     * the current state; on failure it rebuilds the toolbar and enabled set from whatever
     * controller is left.
     */
    public final class MediaConnectionCallback extends MediaBrowserCompat.ConnectionCallback {
        public MediaConnectionCallback() {
            // Define a friendly tag.
            final var keys = new String[]{"e", MediaConnectionCallback.class.getSimpleName()};
            final var key = TextUtils.join(".", keys);
        }

        @Override
        public final void onConnected() {
            var controller = getMediaController();
            // Lazy-initialize the MediaControllerCallback.
            if (controllerCallback == null) {
                controllerCallback = new MediaControllerCallback();
            }
            // The callback exists even when the controller is not ready, so a later connection can
            // register it. Once connected, the menu and enabled set are refreshed, the pages are
            // synced and the preset names are requested.
            if (controller != null) {
                controller.registerCallback(controllerCallback);
                updateToolbarMenu();
                updateEnabledTypes();
                updateEffectTypes(AudioEffectsDialog.this);
                requestEffectList(AudioEffectsDialog.this);
            }
        }

        @Override
        public final void onConnectionSuspended() {
        }

        @Override
        public final void onConnectionFailed() {
            getMediaController();
            // With no controller, this disables the switch, clears the subtitle and empties the
            // enabled set.
            updateToolbarMenu();
            updateEnabledTypes();
        }
    }

    /**
     * Keeps the dialog in step with the session. An extras change rebuilds the menu, enabled set
     * and pages, and a preset value event re-requests the preset names; metadata and playback
     * state changes are ignored.
     */
    public final class MediaControllerCallback extends MediaControllerCompat.Callback {
        public MediaControllerCallback() {
            // Define a friendly tag.
            final var keys = new String[]{"e", MediaControllerCallback.class.getSimpleName()};
            final var key = TextUtils.join(".", keys);
        }

        @Override
        public final void onExtrasChanged(Bundle extras) {
            updateToolbarMenu();
            updateEnabledTypes();
            updateEffectTypes(AudioEffectsDialog.this);
        }

        @Override
        public final void onSessionEvent(String event, Bundle extras) {
            if (Keys.EVENT_AUDIO_EFFECT_PRESET_VALUE_CHANGED.equals(event)) {
                requestEffectList(AudioEffectsDialog.this);
            }
        }

        @Override
        public final void onMetadataChanged(MediaMetadataCompat metadata) {

        }

        @Override
        public final void onPlaybackStateChanged(PlaybackStateCompat state) {

        }
    }

}
