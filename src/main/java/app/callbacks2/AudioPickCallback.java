/*
 * Handles the result of an audio pick by asking the media session to build a transcoder for the
 * chosen Uri, and also formats slider labels. onActivityResult passes a chain of guards before it
 * sends COMMAND_TRANSCODER_CREATE with the Uri and the stored or fallback preset. The guards are a
 * non-null Uri, an attached context, a transcoder state that is known and false, transport
 * controls being present, and a readable Uri. getFormattedValue formats through the fragment's
 * percentFormat.
 */
package app.callbacks2;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.media.session.MediaControllerCompat;

import androidx.activity.result.ActivityResultCallback;

import com.google.android.material.slider.LabelFormatter;

import app.callbacks.ActionConsumer;
import app.media.Keys;
import app.permissions.UriAccess;
import app.prefs.PreferenceStore;
import com.dalrato.norviren.fragment.MainFragment;

import java.util.Optional;

public final class AudioPickCallback implements ActivityResultCallback, LabelFormatter {
    public final MainFragment fragment;
    public AudioPickCallback(MainFragment fragment) {
        this.fragment = fragment;
    }

    public void onActivityResult(Object value) {
        Uri uri = (Uri) value;
        int tagIndex = MainFragment.TAG_INDEX;
        MainFragment fragment = this.fragment;

        if (uri != null) {
            Context context = fragment.getContext();
            if (context != null) {
                Optional<Boolean> boolState = fragment.isTranscoderActive();
                // An empty Optional counts the same as true, so a pick is dropped both when the
                // state is unknown and when a transcoder is already active; only
                // Optional.of(false) continues.
                boolean outOfState = boolState.isEmpty() || boolState.get();
                if (!outOfState) {
                    MediaControllerCompat controller = fragment.getController();
                    MediaControllerCompat.TransportControls controls =
                            (MediaControllerCompat.TransportControls) Optional.ofNullable(controller)
                                    .map(new MediaPropertyFunction(12))
                                    .orElse(null);
                    // The controls only serve as a readiness check, since the command below goes
                    // through the controller itself; controls can only be non-null when controller
                    // is non-null.
                    if (controls != null) {
                        boolean accessible = UriAccess.isAccessible(context, uri, 2);
                        // An inaccessible Uri sends no command; the fragment's view, when it
                        // exists, goes to ActionConsumer(6) instead.
                        if (!accessible) {
                            Optional.ofNullable(fragment.getView())
                                    .ifPresent(new ActionConsumer(6));
                        } else {
                            PreferenceStore prefs = PreferenceStore.fromContext(context);
                            // The literal preset is used only when no
                            // RAOP_SERVER_TRANSCODER_PRESET value is stored.
                            String preset = (String) prefs.findString(PreferenceStore.PreferenceKey.RAOP_SERVER_TRANSCODER_PRESET, context)
                                    .orElse("0:mime=audio/mp4a-latm,bitrate=32000,aac-profile=2");
                            Bundle extras = new Bundle(2);
                            extras.putParcelable(Keys.EXTRA_URI_KEY, uri);
                            extras.putString(Keys.EXTRA_TRANSCODER_PRESET_KEY, preset);
                            // The extras carry exactly the Uri and the preset, under the keys from
                            // Keys, and no result receiver is passed.
                            controller.sendCommand(Keys.COMMAND_TRANSCODER_CREATE, extras, null);
                        }
                    }
                }
            }
        }
    }

    /**
     * Falls back to Float.toString when percentFormat is null or the mapping yields null, so 0.5f
     * shows as "0.5".
     */
    public String getFormattedValue(float value) {
        return (String) Optional.ofNullable(fragment.percentFormat)
            .map(new FloatFormatFunction(0, value))
            .orElse(Float.toString(value));
    }
}
