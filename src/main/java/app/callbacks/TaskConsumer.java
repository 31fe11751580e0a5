/*
 * Gathers many small one-argument actions in one Consumer, and the integer given to the
 * constructor chooses which one runs. accept casts its argument to the class its branch expects
 * and then performs one effect. The effects include sending custom actions or commands to a media
 * session, writing preference flags, and adjusting text fields, buttons, switches, lists and tabs.
 * Others release file descriptors, files, bitmaps and cancellation signals, or clear the server's
 * transcoder. Each caller must pass an argument of the class its type expects, or accept throws
 * ClassCastException before anything happens.
 */
package app.callbacks;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.Animatable;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;
import android.support.v4.media.session.MediaControllerCompat;
import android.view.View;
import android.widget.Button;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import app.audioeffects.AudioEffectsDialog;
import app.dispatch.MultiDispatch;
import app.media.ArtCacheWriter;
import app.media.Keys;
import app.prefs.PreferenceStore;

import com.dalrato.norviren.R;
import com.dalrato.norviren.activity.MainActivity;
import com.dalrato.norviren.fragment.MainFragment;
import com.dalrato.norviren.fragment.SettingsPreferenceFragment;
import com.dalrato.norviren.service.MediaTranscoder;
import com.dalrato.norviren.service.RaopServer;
import com.dalrato.norviren.widget.TextInputEditText2;
import com.google.android.material.materialswitch.MaterialSwitch;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.WeakHashMap;
import java.util.function.Consumer;

import metadata.MetadataDialogFragment;

import androidx.core.view.ViewCompat;

/**
 * Carries only type, so one instance can be shared by every caller of the same action.
 */
public final class TaskConsumer implements Consumer {
    /**
     * Selects the branch; 0 to 27 pick a case, and every other value goes to default.
     */
    public final int type;

    public TaskConsumer(int i) {
        this.type = i;
    }

    /**
     * A null obj passes the cast but throws NullPointerException at the first method call in every
     * branch.
     */
    @Override
    public final void accept(Object obj) {
        switch (type) {
            case 0:
                MediaControllerCompat.TransportControls controls = (MediaControllerCompat.TransportControls) obj;
                Set set = MainActivity.pendingIntentActions;
                // Sends ACTION_CLOSE_SERVER with no Bundle at all, unlike branch 2, which sends
                // one flag.
                controls.sendCustomAction(Keys.ACTION_CLOSE_SERVER, null);
                return;
            // Same as ActionConsumer branch 9: readies the session without starting playback.
            case 1:
                ((MediaControllerCompat.TransportControls) obj).prepare();
                return;
            case 2:
                MediaControllerCompat.TransportControls controls2 = (MediaControllerCompat.TransportControls) obj;
                Set set2 = MainActivity.pendingIntentActions;
                // Same as ActionConsumer branch 5: a one-entry Bundle with the flag set to false,
                // sent with ACTION_CLOSE_ALL_CLIENTS.
                Bundle bundle = new Bundle(1);
                bundle.putBoolean(Keys.EXTRA_RETAIN_ACTIVE_DACP_SERVER_KEY, false);
                controls2.sendCustomAction(Keys.ACTION_CLOSE_ALL_CLIENTS, bundle);
                return;
            case 3:
                SharedPreferences.Editor editor = (SharedPreferences.Editor) obj;
                Set set3 = MainActivity.pendingIntentActions;
                // The editor comes from the caller, so apply also commits any other changes the
                // caller already put into it. The literal key must match wherever the flag is
                // read.
                editor.putBoolean("PREPARED_SERVER_SNACKBAR_SHOWN", true).apply();
                return;
            case 4:
                MediaControllerCompat mediaControllerCompat = (MediaControllerCompat) obj;
                int i = MainFragment.TAG_INDEX;
                // Sent with no extras and no result receiver, so no reply comes back;
                // ActionConsumer branch 10 sends COMMAND_CANCEL_TRANSCODER_RELEASE the same way.
                mediaControllerCompat.sendCommand(Keys.COMMAND_TRANSCODER_RELEASE, null, null);
                return;
            case 5:
                View view = (View) obj;
                int i2 = MainFragment.TAG_INDEX;
                // Same snackbar as ActionConsumer branch 6: duration 0 is LENGTH_LONG, and make
                // throws if view has no suitable parent.
                Snackbar.make(view, R.string.snackbar_text_document_write_not_supported, 0).show();
                return;
            case 6:
                TextInputEditText2 textInputEditText2 = (TextInputEditText2) obj;
                int i3 = MainFragment.TAG_INDEX;
                // Moves the cursor to the start; index 0 is within range even when the text is
                // empty.
                textInputEditText2.setSelection(0);
                return;
            // obj is typed only by the Animatable interface, so any drawable or object
            // implementing it can be started here.
            case 7:
                ((Animatable) obj).start();
                return;
            case 8:
                MediaControllerCompat.TransportControls controls3 = (MediaControllerCompat.TransportControls) obj;
                int i4 = MainFragment.TAG_INDEX;
                // ACTION_PLAY_RESUME is sent with null extras.
                controls3.sendCustomAction(Keys.ACTION_PLAY_RESUME, null);
                return;
            case 9:
                ((TextInputEditText2) obj).clearFocus();
                return;
            case 10:
                RecyclerView recyclerView = (RecyclerView) obj;
                Map map = SettingsPreferenceFragment.externalOutputKeyMap;
                // Turned off before the listener is installed so items draw into the padding area
                // instead of being clipped at its edge.
                recyclerView.setClipToPadding(false);
                MultiDispatch multiDispatch = new MultiDispatch(5);
                // The MultiDispatch built with branch 5 becomes the view's only insets listener,
                // replacing any earlier one; ActionConsumer branch 11 removes it again with null.
                ViewCompat.setOnApplyWindowInsetsListener(recyclerView, multiDispatch);
                return;
            case 11:
                ((SettingsPreferenceFragment.MediaHost) obj).disconnect();
                return;
            case 12:
                PreferenceStore preferenceStore = (PreferenceStore) obj;
                Map map4 = SettingsPreferenceFragment.externalOutputKeyMap;
                // Dereferences the store so a null argument fails before any editor is opened.
                preferenceStore.getClass();
                SharedPreferences.Editor prefsEditor = preferenceStore.prefs.edit();
                // Writes true whatever the previous value was, so repeated calls leave it true;
                // ActionConsumer branch 8 instead flips its key.
                prefsEditor.putBoolean(PreferenceStore.PreferenceKey.RAOP_SERVER_TRANSCODER_MEDIA_MUXER_FILE_DESCRIPTOR_PREFERENCE_CLICKED.keyName, true);
                prefsEditor.apply();
                return;
            // Branches 13, 14 and 15 are identical and only re-enable the button.
            case 13:
                ((Button) obj).setEnabled(true);
                return;
            case 14:
                ((Button) obj).setEnabled(true);
                return;
            case 15:
                ((Button) obj).setEnabled(true);
                return;
            case 16:
                MaterialSwitch materialSwitch = (MaterialSwitch) obj;
                Map<UUID, Integer> map2 = AudioEffectsDialog.displayNameResIds;
                // With the listener removed, later setChecked calls, including ones made from
                // code, run no callback.
                materialSwitch.setOnCheckedChangeListener(null);
                return;
            case 17:
                // Attaches the mediator so tab selection and page changes follow each other.
                TabLayoutMediator mediator = (TabLayoutMediator) obj;
                // A second attach on the same mediator throws here. mediator.g is set only further
                // down, after the adapter check.
                // The adapter is read from the pager now, so it must be set before this runs.
                // A missing adapter throws before mediator.g is set or any listener is added.
                // Nothing is left half registered, and the call can be repeated once an adapter
                // exists.
                // This is added without a duplicate check. Only the attach guard above keeps it
                // from being registered twice.
                // contains uses equals, so a listener already present is not added a second time.
                // This step runs only when mediator.c is true, and it uses the adapter stored
                // above.
                mediator.attach();
                return;
            case 18:
                ((MetadataDialogFragment.MetadataListener) obj).reload();
                return;
            // Branches 19 to 23 are identical: each closes the descriptor and swallows
            // IOException, so a failed close returns normally.
            case 19:
                ParcelFileDescriptor parcelFileDescriptor = (ParcelFileDescriptor) obj;
                ByteBuffer byteBuffer = MediaTranscoder.EMPTY_BUFFER;
                try {
                    parcelFileDescriptor.close();
                    return;
                } catch (IOException unused) {
                    return;
                }
            case 20:
                ParcelFileDescriptor parcelFileDescriptor2 = (ParcelFileDescriptor) obj;
                ByteBuffer byteBuffer2 = MediaTranscoder.EMPTY_BUFFER;
                try {
                    parcelFileDescriptor2.close();
                    return;
                } catch (IOException unused2) {
                    return;
                }
            case 21:
                ParcelFileDescriptor parcelFileDescriptor3 = (ParcelFileDescriptor) obj;
                ByteBuffer byteBuffer3 = MediaTranscoder.EMPTY_BUFFER;
                try {
                    parcelFileDescriptor3.close();
                    return;
                } catch (IOException unused3) {
                    return;
                }
            case 22:
                ParcelFileDescriptor parcelFileDescriptor4 = (ParcelFileDescriptor) obj;
                ByteBuffer byteBuffer4 = MediaTranscoder.EMPTY_BUFFER;
                try {
                    parcelFileDescriptor4.close();
                    return;
                } catch (IOException unused4) {
                    return;
                }
            case 23:
                ParcelFileDescriptor parcelFileDescriptor5 = (ParcelFileDescriptor) obj;
                ByteBuffer byteBuffer5 = MediaTranscoder.EMPTY_BUFFER;
                try {
                    parcelFileDescriptor5.close();
                    return;
                } catch (IOException unused5) {
                    return;
                }
            case 24:
                File file = (File) obj;
                Map map3 = ArtCacheWriter.MIME_EXTENSIONS;
                // delete returns false instead of throwing when the file is missing or cannot be
                // removed, and that result is not checked, so accept returns normally either way.
                file.delete();
                return;
            // Frees the bitmap's pixels; the bitmap must not be drawn or read after this.
            case 25:
                ((Bitmap) obj).recycle();
                return;
            // cancel does nothing on a signal that is already canceled, so a second run has no
            // further effect; the first call notifies the signal's cancel listener.
            case 26:
                ((CancellationSignal) obj).cancel();
                return;
            // Clears the server's transcoder by passing null.
            case 27:
                ((RaopServer) obj).setTranscoder(null);
                return;
            // Reached for type 28 and for any other value outside 0 to 27.
            default:
                ((RaopServer) obj).getClientsSnapshot();
                return;
        }
    }

    /**
     * Every branch returns the interface default: the chained consumer runs after this accept with
     * the same argument and does not run if this accept throws. A null consumer throws
     * NullPointerException here.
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
            default:
                return Consumer.super.andThen(consumer);
        }
    }
}
