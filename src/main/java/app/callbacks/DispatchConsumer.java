/*
 * Runs one of many small actions chosen by an int kind, applying a stored target object to the
 * argument given to accept. Each branch casts both target and argument to the types that branch
 * expects, so the kind fixed at construction must match what the caller stores and passes. Some
 * branches build another DispatchConsumer and hand it to an Optional. Kind 5 chains to kind 7 to
 * set a slider, and kind 25 chains to kind 26 to set a volume. Kind 0 is the one ThemedActivity
 * uses to drop an existing dialog fragment.
 */
package app.callbacks;

import android.animation.Animator;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.media.AudioFocusRequest;
import android.media.AudioManager;
import android.media.MediaFormat;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.method.MovementMethod;
import android.text.style.URLSpan;
import android.util.Pair;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.dalrato.norviren.R;
import com.dalrato.norviren.service.DacpClient;
import com.dalrato.norviren.service.RaopMediaBrowserService;
import com.dalrato.norviren.service.RaopServer;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.slider.Slider;
import com.google.android.material.textview.MaterialTextView;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.revenuecat.purchases.models.StoreProduct;

import java.util.Objects;
import java.util.Optional;
import java.util.stream.IntStream;
import java.util.stream.Stream;

import java.io.PrintWriter;
import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.function.Consumer;

import app.prefs.PreferenceStore;
import app.effect.ui.EqualizerFragment;
import app.ui.tint.SliderTints;
import app.audioeffects.AudioEffectsDialog;
import app.audioeffects.SavePresetDialog;
import app.latency.UserLatencyDialogFragment;
import androidx.media.app.NotificationCompat;
import app.media.IndexInSetPredicate;
import app.media.Keys;
import app.media.SpanMapper;
import app.media.util.PlaybackUtils;
import app.norviren.stream.AudioOutput;
import app.callbacks2.ButtonEnabledConsumer;
import app.callbacks2.MappingFunction;
import app.callbacks2.ValueExtractorFunction;
import app.callbacks2.ValueSupplier;
import media.muxer.MediaFormatKeys;
import purchase.dialog.PurchaseDialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.core.view.ViewCompat;
import com.google.android.material.color.utilities.Scheme;
import androidx.appcompat.app.AlertDialog;
import values.ValueSource;
import intents.UriLauncher;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.media.AudioFocusRequestCompat;
import androidx.media.AudioManagerCompat;

public final class DispatchConsumer implements Consumer {
    /**
     * Picks the branch in accept; any value above 26 reaches the default branch, which treats the
     * target as a PrintWriter.
     */
    public final int kind;
    /**
     * Holder whose runtime type must match the branch chosen by kind, otherwise accept throws
     * ClassCastException.
     */
    public final Object target;

    public DispatchConsumer(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void accept(Object arg) {
        switch (this.kind) {
            // Removes the fragment passed in from the transaction held as target; nothing is
            // committed here.
            case 0:
                ((FragmentTransaction) this.target).remove((Fragment) arg);
                return;
            case 1:
                ((AppCompatTextView) arg).setMovementMethod((MovementMethod) this.target);
                return;
            // The text is copied into a SpannableStringBuilder, so span work happens on the copy
            // rather than the source. Each URLSpan found over the whole length is mapped by
            // SpanMapper kind 3 and passed, with the builder, to ActionConsumer2 kind 17. Only
            // then is the builder set on the target view.
            case 2:
                AppCompatTextView f = (AppCompatTextView) this.target;
                CharSequence text = (CharSequence) arg;
                SpannableStringBuilder builder = new SpannableStringBuilder(text);
                Stream.of((URLSpan[]) builder.getSpans(0, builder.length(), URLSpan.class)).map(new SpanMapper(3))
                        .forEach(new ActionConsumer2(17, builder));
                f.setText(builder);
                return;
            case 3:
                Drawable drawable = (Drawable) this.target;
                Animator a = (Animator) arg;
                // A null animator fails here with NullPointerException instead of reaching
                // setTarget.
                Objects.requireNonNull(a);
                a.setTarget(drawable);
                return;
            case 4:
                MenuItem menuItem = (MenuItem) arg;
                // The item is enabled only when PlaybackUtils finds the close-all-clients custom
                // action in the stored playback state.
                menuItem.setEnabled(PlaybackUtils.hasAnyCustomAction((PlaybackStateCompat) this.target, Keys.ACTION_CLOSE_ALL_CLIENTS));
                return;
            case 5:
                MediaControllerCompat c = (MediaControllerCompat) this.target;
                Slider slider = (Slider) arg;

                // A null controller gives an empty Optional and leaves the slider untouched; a
                // value that survives the map, filter and map chain is passed to kind 7, which
                // sets it on the slider.
                Optional optional = Optional.ofNullable(c).map(new app.callbacks2.SwitchFunction(8)).filter(new ValuePredicate(16))
                        .map(new app.callbacks2.SwitchFunction(9));
                // This check runs even when the Optional is empty, so a null slider always throws.
                Objects.requireNonNull(slider);
                optional.ifPresent(new DispatchConsumer(7, slider));
                return;
            case 6:
                Map buttonStates = (Map) this.target;
                MaterialButton button = (MaterialButton) arg;
                // A missing or null map entry leaves the button as it is; otherwise
                // ButtonEnabledConsumer kind 0 receives the stored Boolean.
                Optional enabled = Optional.ofNullable((Boolean) buttonStates.get(Keys.ACTION_VOLUME_DOWN));
                Objects.requireNonNull(button);
                enabled.ifPresent(new ButtonEnabledConsumer(button, 0));
                return;
            case 7:
                ((Slider) this.target).setValue((Integer) arg);
                return;
            case 8:
                ((MaterialTextView) arg).setTextColor((Integer) Optional.ofNullable((Scheme) this.target)
                        .map(new ValueExtractorFunction(15))
                        .orElseGet(new ValueSupplier(0, (MaterialTextView) arg)));
                return;
            case 9:
                try {
                    // When no installed activity can handle the Uri, the exception is swallowed
                    // and nothing is shown.
                    UriLauncher.launch((Context) arg, (Uri) this.target);
                } catch (ActivityNotFoundException unused) {
                    // No activity can open the link.
                }
                return;
            // The argument is a Pair of a format key and its value as text. The key's type comes
            // from MediaFormatKeys.KEY_TYPES, and the text is parsed to match. For example, a key
            // typed 1 with "12" calls setInteger(key, 12), while "12.5" throws
            // IllegalArgumentException.
            case 10:
                String key;
                String s;
                Pair val;
                val = (Pair) arg;
                MediaFormat format = (MediaFormat) this.target;
                key=(String) val.first;
                s=(String) val.second;
                int type;
                try {
                    Integer boxed = MediaFormatKeys.KEY_TYPES.get(key);
                    // A key absent from the table turns into an exception that the catch below
                    // swallows, so the pair is skipped silently.
                    if (boxed == null) {
                        throw new IllegalArgumentException();
                    }
                    type = boxed;
                }catch (IllegalArgumentException ignored){
                    // Keys without a known type are skipped.
                    return;
                }
                switch (type) {
                    case 1:
                        int i;
                        try {
                            i=Integer.parseInt(s);
                        }catch (NumberFormatException e){
                            // This rethrow sits outside the earlier try, so a bad number escapes
                            // accept as IllegalArgumentException with the parse error as its
                            // cause.
                            throw new IllegalArgumentException(e);
                        }
                        format.setInteger(key,i);
                        break;
                    case 2:
                        long l;
                        try {
                            l=Long.parseLong(s);
                        }catch (NumberFormatException e){
                            throw new IllegalArgumentException(e);
                        }
                        format.setLong(key,l);
                        break;
                    case 4:
                        format.setString(key,s);
                        break;
                    default:
                        // A table type other than 1, 2 or 4 has no setter here and throws.
                        throw new IllegalStateException();
                }
                return;
            case 11:
                // requireViewById throws if the target view has no child with this id. The link
                // movement method makes URL spans in the text clickable.
                TextView body = (TextView) ViewCompat.requireViewById((View) this.target, R.id.body);
                body.setMovementMethod(LinkMovementMethod.getInstance());
                body.setText((CharSequence) arg);
                return;
            case 12:
                PreferenceStore i2 = (PreferenceStore) arg;
                PurchaseDialogFragment purchaseDialogFragment = (PurchaseDialogFragment) this.target;
                // apply writes asynchronously; the stored value is the premium preset string
                // resource of the dialog.
                SharedPreferences.Editor edit = i2.prefs.edit();
                edit.putString(PreferenceStore.PreferenceKey.RAOP_SERVER_TRANSCODER_PRESET.keyName, purchaseDialogFragment.getString(R.string.preference_entry_raop_server_transcoder_preset_premium));
                edit.apply();
                return;
            case 13:
                FragmentActivity offering = (FragmentActivity) this.target;
                StoreProduct product = (StoreProduct) arg;
                FirebaseAnalytics analytics = FirebaseAnalytics.getInstance(offering);
                Bundle bundle = new Bundle(1);
                // Only a Parcelable product is attached under "items"; otherwise the bundle stays
                // empty and is replaced by null, so the event is logged without parameters.
                if (product instanceof Parcelable) {
                    bundle.putParcelableArray("items", new Parcelable[]{(Parcelable) product});
                }
                Bundle bundle1 = bundle.isEmpty() ? null : bundle;
                analytics.a.b(null, "begin_checkout", bundle1, false);
                return;
            case 14:

                ((EqualizerFragment) this.target).sliderBinder = SliderTints.captureTints((Slider) arg);
                return;
            case 15:
                String[] names = ((AudioEffectsDialog) this.target).presetNames;
                ((MenuItem) arg).setEnabled(names != null && names.length > 0);
                return;
            case 16:
                ((SavePresetDialog) this.target).listener.onSave((String) arg);
                return;
            case 17:
                ((AlertDialog.Builder) this.target).setCustomTitle((View) arg);
                return;
            case 18:
                UserLatencyDialogFragment latencyFragment = (UserLatencyDialogFragment) this.target;
                UserLatencyDialogFragment.UserLatencyListener latencyListener = (UserLatencyDialogFragment.UserLatencyListener) arg;
                // Reports a latency of zero, with the fragment as the source.
                latencyListener.onLatencyChanged(latencyFragment, 0.0F);
                return;
            case 19:
                ((IntentFilter) this.target).addAction((String) arg);
                return;
            case 20:
                DacpClient.ServiceDiscoveryListener discoveryListener = (DacpClient.ServiceDiscoveryListener) this.target;
                ((DacpClient) arg).nsdManager.discoverServices("_dacp._tcp", 1, discoveryListener);
                return;
            case 21:
                PlaybackStateCompat.Builder stateBuilder = (PlaybackStateCompat.Builder) this.target;
                PlaybackStateCompat.CustomAction action = (PlaybackStateCompat.CustomAction) arg;
                Objects.requireNonNull(action);
                stateBuilder.addCustomAction(action);
                return;
            case 22:
                // Index positions 0 to length minus 1 that IndexInSetPredicate accepts are kept in
                // order, capped at three. If it accepted 0, 2, 3 and 4 out of five, the compact
                // view would get 0, 2 and 3.
                long[] actions = (long[]) this.target;
                ((NotificationCompat.MediaStyle) arg).setShowActionsInCompactView(IntStream.range(0, actions.length).filter(new IndexInSetPredicate(actions)).limit(3L).toArray());
                return;
            case 23:
                RaopMediaBrowserService.SessionCallback s_callback = (RaopMediaBrowserService.SessionCallback) this.target;
                Double aDouble = (Double) arg;

                RaopMediaBrowserService service = s_callback.service;
                RaopServer server = service.server;
                double doubleValue = aDouble;
                // The latency is written under the server's lock. It is then stored as a float, so
                // a value like 0.1 is persisted with float precision.
                synchronized (server) {
                    server.userLatency = doubleValue;
                }

                SharedPreferences.Editor edit2 = PreferenceStore.fromContext(service).prefs.edit();
                edit2.putFloat(PreferenceStore.PreferenceKey.USER_LATENCY_SECONDS.keyName, aDouble.floatValue());
                edit2.apply();
                return;
            case 24:
                RaopServer raopServer = (RaopServer) this.target;
                AudioManager audioManager = (AudioManager) arg;
                AudioFocusRequestCompat audioFocusRequestCompat = raopServer.audioFocusRequest;
                // Both arguments must be present. From API 26 the compat request itself is
                // abandoned; older releases abandon focus through the request's change listener.
                if (audioManager == null) {
                    throw new IllegalArgumentException("AudioManager must not be null");
                } else if (audioFocusRequestCompat == null) {
                    throw new IllegalArgumentException("AudioFocusRequestCompat must not be null");
                } else if (Build.VERSION.SDK_INT >= 26) {
                    AudioManagerCompat.abandonAudioFocusRequest(audioManager, audioFocusRequestCompat);
                } else {
                    audioManager.abandonAudioFocus(audioFocusRequestCompat.getOnAudioFocusChangeListener());
                }
                return;
            case 25:
                // The value source's current state may hold no output, in which case the volume is
                // dropped; otherwise kind 26 applies the Float.
                Optional.ofNullable((AudioOutput) ((ValueSource) this.target).getState().getValue()).ifPresent(new DispatchConsumer(26, (Float) arg));
                return;
            case 26:
                Float f2 = (Float) this.target;
                AudioOutput audioOutput = (AudioOutput) arg;
                float floatValue = f2.floatValue();

                // The value is clamped to the range 0 to 1, so 1.5 becomes 1.0 and -0.2 becomes
                // 0.0.
                audioOutput.setVolume(Math.max(0.0f, Math.min(1.0f, floatValue)));
                return;
            default:
                ((PrintWriter) this.target).println(((WeakReference) arg).get());
        }
    }

    /**
     * Every kind, 25 included, uses the default Consumer composition.
     */
    @Override
    public final Consumer andThen(Consumer consumer) {
        switch (this.kind) {
            case 25:
            default:
                return Consumer.super.andThen(consumer);
        }
    }
}
