/*
 * Packs several unrelated one-argument callbacks into one class. The kind passed to the
 * constructor picks which body accept runs, and first and second carry the context that body
 * needs. The branches handle a pending intent, collect a tap target, log a transcoder delay and
 * maybe reset a preference, send a custom transport action, set up a list preference, log a
 * purchase, or tint a switch. A given instance always runs the same branch, because kind, first
 * and second are final. The caller has to pair kind with context and argument objects of the types
 * that branch casts to, or accept throws ClassCastException.
 */
package app.callbacks;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.media.session.MediaControllerCompat;
import android.view.View;

import com.dalrato.norviren.R;
import com.dalrato.norviren.activity.MainActivity;
import com.dalrato.norviren.fragment.MainFragment;
import com.dalrato.norviren.fragment.SettingsPreferenceFragment;
import com.dalrato.norviren.preference.ListPreference2;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.materialswitch.MaterialSwitch;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.revenuecat.purchases.models.StoreTransaction;

import app.callbacks2.MappingFunction;
import app.callbacks2.PreferenceClickListener;
import app.callbacks2.SwitchFunction;
import app.audioeffects.AudioEffectsDialog;
import app.prefs.PreferenceStore;
import app.ui.tint.MaterialSwitchTints;
import purchase.dialog.BundleItemSetter;

import java.time.Duration;
import java.util.Optional;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;

import analytics.AnalyticsEvent;
import util.OptionalHelper;
import results.ResourceAction;
import com.google.android.material.color.utilities.Scheme;
import com.getkeepsafe.taptargetview.TapTarget;

/** Consumer whose behaviour is selected by {@code kind}, using the two captured values. */
public final class SwitchConsumer implements Consumer {
    /**
     * Values 0 to 5 select their own branch; any other value, negatives included, falls to the
     * switch-tinting default branch.
     */
    public final int kind;
    /**
     * The expected type depends on kind, for example a MainActivity for 0 or a StoreTransaction
     * for 5; it is cast only inside accept, so a mismatch shows up on the first call rather than
     * at construction.
     */
    public final Object first;
    public final Object second;

    public SwitchConsumer(Object first, int kind, Object second) {
        this.kind = kind;
        this.first = first;
        this.second = second;
    }

    @Override
    public final Consumer andThen(Consumer consumer) {
        // Every kind falls back to the interface's default chaining, so the branches here behave
        // identically.
        switch (this.kind) {
            case 0:
                return Consumer.super.andThen(consumer);
            case 1:
                return Consumer.super.andThen(consumer);
            case 2:
                return Consumer.super.andThen(consumer);
            case 3:
                return Consumer.super.andThen(consumer);
            case 4:
                return Consumer.super.andThen(consumer);
            case 5:
                return Consumer.super.andThen(consumer);
            default:
                return Consumer.super.andThen(consumer);
        }
    }

    @Override
    public final void accept(Object value) {
        int i = this.kind;
        Object second = this.second;
        Object first = this.first;
        // The argument type also depends on kind: an Intent for 0, a MaterialButton for 1, a
        // PreferenceStore for 2, TransportControls for 3, a ListPreference2 for 4, an
        // AnalyticsEvent for 5 and a MaterialSwitch otherwise.
        switch (i) {
            case 0:
                MainActivity mainActivity = (MainActivity) first;
                Iterator it = (Iterator) second;
                Intent intent = (Intent) value;
                Set<String> set = MainActivity.pendingIntentActions;
                // The intent is dropped through the iterator only when the activity reports it
                // handled; unhandled intents stay in the collection being walked, and remove must
                // run at most once per element returned by next.
                if (mainActivity.handleIntent(intent)) {
                    it.remove();
                    return;
                }
                return;
            case 1:
                MainFragment mainFragment = (MainFragment) first;
                ArrayList arrayList = (ArrayList) second;
                MaterialButton materialButton = (MaterialButton) value;
                int tagIndex = MainFragment.TAG_INDEX;
                TapTarget tapTarget = TapTarget.forView(materialButton, mainFragment.getText(R.string.tap_target_title_metadata), mainFragment.getText(R.string.tap_target_description_metadata));
                tapTarget.transparentTarget(true);
                // The target is appended to the caller's list, so the caller gathers one target
                // per button this consumer is applied to.
                arrayList.add(tapTarget);
                return;
            case 2:
                MainFragment mainFragment2 = (MainFragment) first;
                Duration duration = (Duration) second;
                PreferenceStore preferenceStore = (PreferenceStore) value;
                int tagIndex2 = MainFragment.TAG_INDEX;
                PreferenceStore.PreferenceKey preferenceKey = PreferenceStore.PreferenceKey.RAOP_SERVER_TRANSCODER_MEDIA_MUXER_FILE_DESCRIPTOR_ENABLED;
                // The flag is read before logging, so the event records the setting as it was when
                // the release was delayed.
                boolean fileDescriptorEnabled = preferenceStore.getBoolean(preferenceKey, mainFragment2.requireContext());
                FirebaseAnalytics instance = FirebaseAnalytics.getInstance(mainFragment2.requireContext());
                // The capacity of two matches the two entries put below.
                Bundle bundle = new Bundle(2);
                bundle.putLong("dxl_release_duration", duration.toMillis());
                bundle.putBoolean("dxl_file_descriptor_enabled", fileDescriptorEnabled);
                // An empty bundle would be passed as null, but both keys have just been added, so
                // the filled bundle is always sent here.
                instance.a.b(null, "dxl_transcoder_release_delayed", (bundle.isEmpty() ? null : bundle), false);
                // The enabled flag is switched off only if the "clicked" key is false or missing
                // and the flag is currently on; for example, enabled and never clicked becomes
                // disabled, while a clicked preference is left unchanged.
                if (!preferenceStore.prefs.getBoolean(PreferenceStore.PreferenceKey.RAOP_SERVER_TRANSCODER_MEDIA_MUXER_FILE_DESCRIPTOR_PREFERENCE_CLICKED.keyName, false) && fileDescriptorEnabled) {
                    SharedPreferences.Editor editor = preferenceStore.prefs.edit();
                    editor.putBoolean(preferenceKey.keyName, false);
                    editor.apply();
                    return;
                }
                return;
            case 3:
                String str = (String) first;
                View view = (View) second;
                MediaControllerCompat.TransportControls controls = (MediaControllerCompat.TransportControls) value;
                int tagIndex3 = MainFragment.TAG_INDEX;
                // The action goes out with no extras bundle, and haptic feedback follows so the
                // tap is felt even before playback reacts.
                controls.sendCustomAction(str, null);
                view.performHapticFeedback(0, 0);
                return;
            case 4:
                SettingsPreferenceFragment settingsPreferenceFragment = (SettingsPreferenceFragment) first;
                Resources resources = (Resources) second;
                ListPreference2 listPreference2 = (ListPreference2) value;
                Map<Integer, Integer> map = SettingsPreferenceFragment.externalOutputKeyMap;
                listPreference2.clickInterceptor = new PreferenceClickListener(settingsPreferenceFragment, 1);
                List transcoderPresetEntries = SettingsPreferenceFragment.getTranscoderPresetEntries(resources);
                // Values and labels are both mapped from the same preset list in the same order,
                // so index i of the entries names index i of the entry values.
                listPreference2.setEntryValues((CharSequence[]) transcoderPresetEntries.stream().map(new SwitchFunction(29)).toArray(new ArrayFactory(2)));
                listPreference2.setEntries((CharSequence[]) transcoderPresetEntries.stream().map(new MappingFunction(0)).toArray(new ArrayFactory(3)));
                listPreference2.setSummaryProvider(new ResourceAction(1, resources));
                return;
            case 5:
                StoreTransaction storeTransaction = (StoreTransaction) first;
                com.revenuecat.purchases.Package rcPackage = (com.revenuecat.purchases.Package) second;
                AnalyticsEvent analyticsEvent = (AnalyticsEvent) value;
                String orderId = storeTransaction.getOrderId();
                // putString adds the key even when the order id is null, so the params bundle is
                // never empty after this line.
                analyticsEvent.params.putString("transaction_id", orderId);
                // ifPresent runs the setter only when the Optional chain ends with a value, so a
                // missing product leaves the bundle without that item.
                OptionalHelper.ofType(Parcelable.class, 10, Optional.of(rcPackage.getProduct())).map(new CastFunction(Parcelable.class, 11)).ifPresent(new BundleItemSetter(analyticsEvent, 0));
                Optional.of(storeTransaction.getProductIds()).flatMap(new MappingFunction(18)).ifPresent(new BundleItemSetter(analyticsEvent, 1));
                // Given the key added above, this always yields the params bundle rather than
                // null.
                Bundle purchaseParams = analyticsEvent.params.isEmpty() ? null : analyticsEvent.params;
                analyticsEvent.analytics.a.b(null, "purchase", purchaseParams, false);
                return;
            default:
                AudioEffectsDialog audioEffectsDialog = (AudioEffectsDialog) first;
                Scheme colorScheme = (Scheme) second;
                // The dialog's tab color listener is handed over together with the scheme and is
                // not invoked here.
                MaterialSwitchTints.applyTints((MaterialSwitch) value, colorScheme, audioEffectsDialog.tabColorListener);
                return;
        }
    }
}
