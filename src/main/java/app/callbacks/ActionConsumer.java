/*
 * Bundles many unrelated one-argument actions into one Consumer, and the integer given to the
 * constructor picks which one runs. accept casts its argument to the class that branch expects and
 * then performs one effect. The effects include connecting a media browser, adjusting an action
 * bar, sending custom actions or commands through a media controller, showing a snackbar or toast,
 * and flipping a stored preference. Others clear listeners or release resources such as file
 * descriptors, a bitmap, a Wi-Fi lock or a network channel. Each caller must pair a type with an
 * argument of the matching class, or accept fails with ClassCastException before any effect
 * happens.
 */
package app.callbacks;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.preference.Preference;
import androidx.recyclerview.widget.RecyclerView;

import app.effect.ui.ReverbFragment;
import listeners.PreferenceClickListener;
import app.media.Keys;
import app.media.MetadataBundleBuilder;
import app.prefs.PreferenceStore;

import com.dalrato.norviren.R;
import com.dalrato.norviren.activity.SettingsActivity;
import com.dalrato.norviren.fragment.AboutFragment;
import com.dalrato.norviren.fragment.MainFragment;
import com.dalrato.norviren.fragment.SettingsPreferenceFragment;
import com.dalrato.norviren.service.MediaTranscoder;
import com.dalrato.norviren.service.RaopMediaBrowserService;
import com.dalrato.norviren.service.RaopServer;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.snackbar.Snackbar;

import java.util.Optional;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Map;
import java.util.UUID;
import java.util.WeakHashMap;
import java.util.function.Consumer;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.view.ViewCompat;

import org.jboss.netty.channel.Channel;

/**
 * Holds no state besides type, so one instance can serve any number of calls on matching
 * arguments.
 */
public final class ActionConsumer implements Consumer {
    /**
     * Branch selector, fixed at construction; values 0 to 28 pick a case, and every other value,
     * negatives included, falls through to default.
     */
    public final int type;

    public ActionConsumer(int i) {
        this.type = i;
    }

    /**
     * A null obj passes the cast but throws NullPointerException in each branch that then calls a
     * method on it; a wrongly typed obj throws ClassCastException at the cast.
     */
    @Override
    public final void accept(Object obj) {
        switch (type) {
            // connect only starts the asynchronous connection to the browser service; success or
            // failure is reported later through the browser's connection callback, not here.
            case 0:
                ((MediaBrowserCompat) obj).connect();
                return;
            case 1:
                ActionBar actionBar = (ActionBar) obj;
                int i = SettingsActivity.NO_REQUEST_CODE;
                // Passing null removes the subtitle line from the action bar.
                actionBar.setSubtitle(null);
                return;
            case 2:
                ActionBar actionBar2 = (ActionBar) obj;
                int i2 = SettingsActivity.NO_REQUEST_CODE;
                // Shows the up affordance; whatever handles the home button decides where it
                // leads.
                actionBar2.setDisplayHomeAsUpEnabled(true);
                return;
            case 3:
                AppCompatTextView label = (AppCompatTextView) obj;
                int i3 = AboutFragment.NO_REQUEST_CODE;
                // Optional.ofNullable skips a null text, so the DispatchConsumer built with branch
                // 2 and this label receives only a non-null CharSequence, and nothing runs when
                // getText returns null.
                Optional.ofNullable(label.getText()).ifPresent(new DispatchConsumer(2, label));
                return;
            case 4:
                MaterialButton materialButton = (MaterialButton) obj;
                int i11 = MainFragment.TAG_INDEX;
                // Detaching the handler with null means later taps on this button run no code from
                // this screen.
                materialButton.setOnClickListener(null);
                return;
            case 5:
                MediaControllerCompat.TransportControls controls = (MediaControllerCompat.TransportControls) obj;
                int i4 = MainFragment.TAG_INDEX;
                // Capacity hint of one, matching the single flag put below.
                Bundle bundle = new Bundle(1);
                // The flag under EXTRA_RETAIN_ACTIVE_DACP_SERVER_KEY is false; how it is read is
                // decided where ACTION_CLOSE_ALL_CLIENTS is handled in the session.
                bundle.putBoolean(Keys.EXTRA_RETAIN_ACTIVE_DACP_SERVER_KEY, false);
                controls.sendCustomAction(Keys.ACTION_CLOSE_ALL_CLIENTS, bundle);
                return;
            case 6:
                View view = (View) obj;
                int i5 = MainFragment.TAG_INDEX;
                // Duration 0 is Snackbar.LENGTH_LONG; make searches upward from view for a
                // suitable parent and throws if it finds none, so view must be attached.
                Snackbar.make(view, R.string.snackbar_text_document_write_not_supported, 0).show();
                return;
            case 7:
                TextView textView = (TextView) obj;
                int i12 = MainFragment.TAG_INDEX;
                // Selected state is what lets a TextView with marquee ellipsizing scroll its text;
                // without it a long line stays cut off.
                textView.setSelected(true);
                return;
            case 8:
                PreferenceStore preferenceStore = (PreferenceStore) obj;
                int i6 = MainFragment.TAG_INDEX;
                // Dereferences the store so a null argument fails here with NullPointerException
                // before any editor is opened.
                preferenceStore.getClass();
                SharedPreferences sharedPreferences = preferenceStore.prefs;
                SharedPreferences.Editor editor = sharedPreferences.edit();
                // Reads the current value with default false and writes its inverse: absent or
                // false becomes true, and true becomes false. apply updates the in-memory value at
                // once, so two quick calls return the flag to where it started.
                String str = PreferenceStore.PreferenceKey.MAIN_SHOW_DURATION_AS_REMAINING.keyName;
                editor.putBoolean(str, !sharedPreferences.getBoolean(str, false));
                // apply writes to disk in the background and reports no result or error.
                editor.apply();
                return;
            // Asks the session to get ready for playback without starting it.
            case 9:
                ((MediaControllerCompat.TransportControls) obj).prepare();
                return;
            case 10:
                MediaControllerCompat mediaControllerCompat = (MediaControllerCompat) obj;
                int i7 = MainFragment.TAG_INDEX;
                // No extras and no ResultReceiver, so the command gets no reply back to this code.
                mediaControllerCompat.sendCommand(Keys.COMMAND_CANCEL_TRANSCODER_RELEASE, null, null);
                return;
            case 11:
                RecyclerView recyclerView = (RecyclerView) obj;
                Map map = SettingsPreferenceFragment.externalOutputKeyMap;
                // With a null listener the view returns to its default window-insets handling.
                ViewCompat.setOnApplyWindowInsetsListener(recyclerView, null);
                return;
            case 12:
                Preference preference = (Preference) obj;
                Map map2 = SettingsPreferenceFragment.externalOutputKeyMap;
                // A Preference holds a single change listener, so this PreferenceClickListener
                // built for branch 2 replaces any earlier one.
                preference.setOnPreferenceChangeListener(new PreferenceClickListener(2));
                return;
            case 13:
                Context context = (Context) obj;
                // Duration 1 is Toast.LENGTH_LONG, as in the next two branches; obj only needs to
                // be a Context able to show a toast.
                Toast.makeText(context, R.string.toast_text_restore_entitlement_found, 1).show();
                return;
            case 14:
                Context context2 = (Context) obj;
                Toast.makeText(context2, R.string.error_revenuecat_payment_pending, 1).show();
                return;
            case 15:
                Context context3 = (Context) obj;
                Toast.makeText(context3, R.string.toast_text_purchase_completed, 1).show();
                return;
            case 16:
                View view2 = (View) obj;
                UUID uuid = ReverbFragment.PRESET_REVERB_TYPE;
                // Same detaching as branch 4, applied to any View.
                view2.setOnClickListener(null);
                return;
            // Branches 17 to 20 are identical: each closes the descriptor and swallows
            // IOException, so a failed close returns normally and the caller cannot tell it from
            // success.
            case 17:
                ParcelFileDescriptor parcelFileDescriptor = (ParcelFileDescriptor) obj;
                ByteBuffer byteBuffer = MediaTranscoder.EMPTY_BUFFER;
                try {
                    parcelFileDescriptor.close();
                    return;
                } catch (IOException unused) {
                    return;
                }
            case 18:
                ParcelFileDescriptor parcelFileDescriptor2 = (ParcelFileDescriptor) obj;
                ByteBuffer byteBuffer2 = MediaTranscoder.EMPTY_BUFFER;
                try {
                    parcelFileDescriptor2.close();
                    return;
                } catch (IOException unused2) {
                    return;
                }
            case 19:
                ParcelFileDescriptor parcelFileDescriptor3 = (ParcelFileDescriptor) obj;
                ByteBuffer byteBuffer3 = MediaTranscoder.EMPTY_BUFFER;
                try {
                    parcelFileDescriptor3.close();
                    return;
                } catch (IOException unused3) {
                    return;
                }
            case 20:
                ParcelFileDescriptor parcelFileDescriptor4 = (ParcelFileDescriptor) obj;
                ByteBuffer byteBuffer4 = MediaTranscoder.EMPTY_BUFFER;
                try {
                    parcelFileDescriptor4.close();
                    return;
                } catch (IOException unused4) {
                    return;
                }
            // Frees the pixel memory; drawing or reading this Bitmap afterwards fails, so no other
            // holder may still use it.
            case 21:
                ((Bitmap) obj).recycle();
                return;
            case 22:
                ((MetadataBundleBuilder) obj).reset(true);
                return;
            // For a reference-counted lock, each release must match an earlier acquire; an extra
            // release throws.
            case 23:
                ((WifiManager.WifiLock) obj).release();
                return;
            case 24:
                MediaSessionCompat mediaSessionCompat = (MediaSessionCompat) obj;
                String str2 = RaopMediaBrowserService.NOTIFICATION_CHANNEL_ID;
                // Broadcasts the event with no extras to the controllers connected to the session.
                mediaSessionCompat.sendSessionEvent(Keys.EVENT_RAOP_SERVER_TRANSCODER_RELEASING, null);
                return;
            // Branches 25 and 27 are identical: each throws OperationCanceledException if the
            // signal was canceled and otherwise returns quietly, so a chain of steps can stop at
            // this point.
            case 25:
                ((CancellationSignal) obj).throwIfCanceled();
                return;
            case 26:
                Channel resource = (Channel) obj;
                Map map5 = RaopServer.serverOptions;
                // Closes the channel and blocks the calling thread, ignoring interrupts, until the
                // close future completes, so the channel is closed by the time accept returns.
                resource.close().awaitUninterruptibly();
                return;
            case 27:
                ((CancellationSignal) obj).throwIfCanceled();
                return;
            case 28:
                File file = (File) obj;
                int i9 = RaopServer.FileTransferTask.SUCCESS;
                return;
            default:
                File file2 = (File) obj;
                int i10 = RaopServer.FileTransferTask.SUCCESS;
                return;
        }
    }

    /**
     * Every branch returns the interface default, so for any type the result calls this accept and
     * then consumer.accept with the same argument. The chained consumer does not run if this
     * accept throws, and a null consumer throws NullPointerException at once.
     */
    @Override
    public final Consumer andThen(Consumer consumer) {
        switch (type) {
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
            case 18:
                return Consumer.super.andThen(consumer);
            case 19:
                return Consumer.super.andThen(consumer);
            case 20:
                return Consumer.super.andThen(consumer);
            case 21:
                return Consumer.super.andThen(consumer);
            case 22:
                return Consumer.super.andThen(consumer);
            case 23:
                return Consumer.super.andThen(consumer);
            case 24:
                return Consumer.super.andThen(consumer);
            case 25:
                return Consumer.super.andThen(consumer);
            case 26:
                return Consumer.super.andThen(consumer);
            case 27:
                return Consumer.super.andThen(consumer);
            case 28:
                return Consumer.super.andThen(consumer);
            default:
                return Consumer.super.andThen(consumer);
        }
    }
}
