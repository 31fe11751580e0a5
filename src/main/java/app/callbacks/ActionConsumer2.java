/*
 * Bundles nineteen unrelated one-argument actions into a single Consumer. The constructor captures
 * a kind and a target, and accept() casts both the target and its argument to whatever the chosen
 * branch needs before acting. Nothing is checked at construction, so a mismatched pairing only
 * fails with a ClassCastException when accept() runs. The branches share no state beyond the two
 * captured fields, and andThen() keeps the standard composition for every kind.
 */
package app.callbacks;

import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.net.Uri;
import android.provider.DocumentsContract;
import android.support.v4.media.MediaMetadataCompat;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.CharacterStyle;
import android.text.style.URLSpan;
import android.util.Pair;
import android.view.MenuItem;
import android.view.ViewPropertyAnimator;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.fragment.app.Fragment;

import com.dalrato.norviren.R;
import com.dalrato.norviren.service.DacpClient;
import com.dalrato.norviren.service.RaopServer;
import com.dalrato.norviren.service.RaopMediaBrowserService;
import com.dalrato.norviren.widget.Slider2;
import com.dalrato.norviren.widget.TextInputEditText2;
import com.google.android.material.materialswitch.MaterialSwitch;
import com.google.android.material.slider.Slider;
import com.google.android.material.textview.MaterialTextView;

import app.audioeffects.AudioEffectsDialog;
import app.audioeffects.CheckedChangeDispatcher;
import app.callbacks2.SupplierTasks;
import app.callbacks2.SwitchFunction;
import app.effect.ui.AudioEffectFragment;
import app.effect.ui.EqualizerFragment;
import app.latency.UserLatencyDialogFragment;
import app.prefs.PreferenceStore;
import app.ui.tint.MaterialSwitchTints;
import metadata.MetadataDialogFragment;
import purchase.dialog.ChoiceDialogFragment;
import purchase.dialog.PurchaseRestoreCallback;
import crashreport.ErrorReporter;
import span.UriClickableSpan;
import com.google.android.material.color.utilities.Scheme;
import androidx.appcompat.widget.TooltipCompat;

import java.util.Objects;
import java.util.Optional;

import java.io.FileNotFoundException;
import java.util.function.Consumer;

// Each kind selects one of the actions in accept(), applied to the captured target.
public final class ActionConsumer2 implements Consumer {
    /**
     * Values 0 to 17 select a named branch. Every other value, negatives included, reaches the
     * default, which shows the soft keyboard.
     */
    public final int kind;
    /**
     * Fixed after construction. Each branch casts it to a different type, so its runtime class
     * must match what kind expects.
     */
    public final Object target;

    public ActionConsumer2(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void accept(Object t) {
        switch (kind) {
            // The span runs from 0 to the current length with exclusive bounds on both ends. For a
            // 5-character string it covers [0, 5), and text later inserted at either edge is not
            // styled.
            case 0:
                ((SpannableString) target).setSpan((CharacterStyle) t, 0, ((SpannableString) target).length(),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                break;
            case 1:
                ((ViewPropertyAnimator) target).setDuration((Long) t);
                break;
            // Checking isPresent() first keeps get() from throwing on an empty Optional. Empty or
            // false hides the item; only a present true shows it.
            case 2:
                ((MenuItem) t).setVisible(((Optional<Boolean>) target).isPresent() &&
                        ((Optional<Boolean>) target).get());
                break;
            // With a non-null Scheme the colour comes from SwitchFunction(17); with a null one,
            // the SupplierTasks fallback built from the layout supplies it. The result must be an
            // Integer, and valueOf turns it into one colour for every state.
            case 3:
                ((LinearLayoutCompat) t).setBackgroundTintList(ColorStateList.valueOf(
                        (Integer) Optional.ofNullable((Scheme) target)
                                .map(new SwitchFunction(17))
                                .orElseGet(new SupplierTasks(1, (LinearLayoutCompat) t))
                ));
                break;
            case 4:
                // Only the three listed exception types are reported and swallowed, so the caller
                // carries on. Any other unchecked exception from the provider still propagates.
                try {
                    DocumentsContract.deleteDocument((ContentResolver) t, (Uri) target);
                } catch (FileNotFoundException | IllegalArgumentException | IllegalStateException e) {
                    ErrorReporter.getInstance().report(e);
                }
                break;
            // This only records the removal on the transaction; it takes effect when that
            // transaction is committed.
            case 5:
                ((androidx.fragment.app.FragmentTransaction) target).remove((Fragment) t);
                break;
            case 6: {
                PurchaseRestoreCallback callback = (PurchaseRestoreCallback) target;
                // The argument must be a Context. The toast is shown before the flag is set on the
                // callback's dialog.
                Toast.makeText((Context) t, R.string.toast_text_purchase_entitlement_restoration_error,
                        Toast.LENGTH_LONG).show();
                callback.dialog.restoreErrorShown = true;
                break;
            }
            // The target is ignored here; the argument itself is the listener being notified.
            case 7:
                ((ChoiceDialogFragment.ChoiceListener) t).onDismiss();
                break;
            case 8: {
                // Detaches the fragment's listeners from a slider that is going away.
                EqualizerFragment fragment = (EqualizerFragment) target;
                Slider2 slider = (Slider2) t;
                slider.removeOnChangeListener(fragment.changeListener);
                slider.removeOnSliderTouchListener(fragment.touchListener);
                // Layout listeners are kept per slider in bandListeners, and a slider with no
                // entry skips this removal.
                AudioEffectFragment.WidthLayoutListener layoutListener = fragment.bandListeners.get(slider);
                if (layoutListener != null) {
                    slider.removeOnLayoutChangeListener(layoutListener);
                }
                break;
            }
            case 9: {
                AudioEffectsDialog dialog = (AudioEffectsDialog) target;
                MaterialSwitch materialSwitch = (MaterialSwitch) t;
                // The checked-change listener is attached before the tints are read, and the
                // tooltip text comes from the dialog's resources.
                materialSwitch.setOnCheckedChangeListener(new CheckedChangeDispatcher(dialog, 0));
                TooltipCompat.setTooltipText(materialSwitch, dialog.getText(R.string.tooltip_audio_effect_switch));
                // Captures the four tint lists the switch holds at this moment and keeps them
                // together on the dialog as one state object.
                ColorStateList thumbTintList = materialSwitch.getThumbTintList();
                ColorStateList thumbIconTintList = materialSwitch.getThumbIconTintList();
                ColorStateList trackTintList = materialSwitch.getTrackTintList();
                ColorStateList trackDecorationTintList = materialSwitch.getTrackDecorationTintList();
                dialog.tabColorListener = new MaterialSwitchTints.SwitchTintState(thumbTintList, thumbIconTintList,
                        trackTintList, trackDecorationTintList);
                break;
            }
            // The same list tints the thumb and the active part of the track, so both change
            // colour together.
            case 10:
                ((Slider) target).setThumbTintList((ColorStateList) t);
                ((Slider) target).setTrackActiveTintList((ColorStateList) t);
                break;
            case 11:
                ((UserLatencyDialogFragment) target).subtitleView.setText((CharSequence) t);
                break;
            case 12:
                ((MaterialTextView) target).setTextColor((ColorStateList) t);
                break;
            case 13: {
                MetadataDialogFragment fragment = (MetadataDialogFragment) target;
                // requireArguments() throws when the fragment has no arguments, and requireNonNull
                // throws when METADATA is absent. Both happen before dismiss(), so on failure the
                // dialog stays open and the listener is not called.
                MediaMetadataCompat metadata = (MediaMetadataCompat) fragment.requireArguments().getParcelable("METADATA");
                Objects.requireNonNull(metadata);
                fragment.dismiss();
                ((MetadataDialogFragment.MetadataListener) t).matchesMetadata(metadata);
                break;
            }
            // The argument is the client, and the target is the listener passed to stopDiscovery.
            case 14:
                ((DacpClient) t).stopDiscovery((RaopMediaBrowserService.DeviceListener) target);
                break;
            case 15: {
                RaopMediaBrowserService service = ((RaopMediaBrowserService.SessionCallback) target).service;
                RaopServer engine = service.server;
                // Unboxing throws NullPointerException for a null argument before any state
                // changes.
                boolean enabled = (Boolean) t;
                // The flag is written while holding the server's monitor. The preference write
                // below happens after the lock is released, and apply() saves asynchronously.
                synchronized (engine) {
                    engine.userLatencyEnabled = enabled;
                }
                SharedPreferences.Editor editor = PreferenceStore.fromContext(service).prefs.edit();
                editor.putBoolean(PreferenceStore.PreferenceKey.USER_LATENCY_ENABLED.keyName, enabled);
                editor.apply();
                break;
            }
            // Two newlines put a blank line before each appended string, so appending "b" to "a"
            // gives a, two newlines, then b. An empty builder starts with the separator.
            case 16:
                ((StringBuilder) target).append("\n\n").append((String) t);
                break;
            case 17: {
                // Replaces a plain URL span with a clickable span for the paired Uri.
                SpannableStringBuilder builder = (SpannableStringBuilder) target;
                Pair<?, ?> pair = (Pair<?, ?>) t;
                URLSpan urlSpan = (URLSpan) pair.first;
                UriClickableSpan spanReplacement = new UriClickableSpan((Uri) pair.second);
                spanReplacement.underlineText = Boolean.FALSE;
                // The new span is set first because its bounds are read from the URL span, whose
                // start and end become -1 once it is removed.
                builder.setSpan(spanReplacement,
                        builder.getSpanStart(urlSpan),
                        builder.getSpanEnd(urlSpan),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                builder.removeSpan(urlSpan);
                break;
            }
            // Flag 1 is InputMethodManager.SHOW_IMPLICIT, and the target must be the edit text
            // that should receive input.
            default:
                ((InputMethodManager) t).showSoftInput(((TextInputEditText2) target), 1);
                break;
        }
    }

    /**
     * Every branch returns the inherited composition, which runs this action and then the given
     * consumer. It throws NullPointerException when that consumer is null.
     */
    @Override
    public Consumer andThen(Consumer consumer) {
        switch (kind) {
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
            case 6:
                return Consumer.super.andThen(consumer);
            case 7:
                return Consumer.super.andThen(consumer);
            case 8:
                return Consumer.super.andThen(consumer);
            case 9:
                return Consumer.super.andThen(consumer);
            case 10:
                return Consumer.super.andThen(consumer);
            case 11:
                return Consumer.super.andThen(consumer);
            case 12:
                return Consumer.super.andThen(consumer);
            case 13:
                return Consumer.super.andThen(consumer);
            case 14:
                return Consumer.super.andThen(consumer);
            case 15:
                return Consumer.super.andThen(consumer);
            case 16:
                return Consumer.super.andThen(consumer);
            case 17:
                return Consumer.super.andThen(consumer);
            default:
                return Consumer.super.andThen(consumer);
        }
    }
}
