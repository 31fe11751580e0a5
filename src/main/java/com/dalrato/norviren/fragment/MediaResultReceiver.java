/*
 * Handles the result of a media-session command sent for one transcoder preset key. It stops early
 * when the fragment is cancelled, the result code is 0, the bundle is null or there is no
 * controller. If the result names the muxer output track of spec, it may send a preset-change
 * command and stop there. Otherwise it reads the item URI from the result and builds a nested
 * receiver that handles that URI and then calls createTranscodeRequest. The nested receiver runs
 * after the controller finishes a transcoder release, or right away when no transcoder is active,
 * so a new request never starts before the old transcoder is released.
 */
package com.dalrato.norviren.fragment;

import util.OptionalHelper;

import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.support.v4.media.session.MediaControllerCompat;

import app.callbacks.ActionConsumer2;
import app.callbacks.CastFunction;
import app.callbacks.TypeCheckPredicate;
import app.callbacks.ValuePredicate;

import app.media.Keys;

import java.util.Optional;

import app.callbacks2.ValueExtractorFunction;

public final class MediaResultReceiver extends ResultReceiver {

    public final MainFragment fragment;
    public final SettingsPreferenceFragment.FormatSpec spec;
    public final String key;

    public MediaResultReceiver(final MainFragment fragment,
                               final Handler handler,
                               final SettingsPreferenceFragment.FormatSpec spec,
                               final String key) {

        super(handler);

        this.fragment = fragment;

        this.spec = spec;
        this.key = key;
    }

    @Override
    public final void onReceiveResult(final int resultCode, final Bundle resultData) {

        // The cancellation check comes first, so nothing reaches the controller once the fragment
        // has cancelled its work.
        if (fragment.cancellation.isCanceled()) {
            return;
        }

        else if (0 == resultCode) {
            // A result code of 0 is treated as nothing to do, whatever the bundle holds.
            return;
        }

        else if (null == resultData) {
            return;
        }

        else {

            final MediaControllerCompat controller = fragment.getController();

            if (null == controller) {
                return;
            }

            else if (resultData.containsKey(Keys.EXTRA_MUXER_OUTPUT_FORMAT_KEY) &&
                     spec.trackId == resultData.getInt(Keys.EXTRA_MUXER_OUTPUT_FORMAT_KEY)) {

                // The preset change is sent only when the trial timer is present and passes
                // TypeCheckPredicate(13); otherwise the matching result is dropped.
                if (fragment.getTrialTimer().filter(new TypeCheckPredicate(13)).isPresent()) {

                    // Apply the preset to the player

                    final Bundle extras = new Bundle(1);
                    extras.putString(Keys.EXTRA_TRANSCODER_PRESET_KEY, key);

                    controller.sendCommand(Keys.COMMAND_TRANSCODER_CHANGE_PRESET, extras, null);
                }

                // A matching track always ends here, whether or not a command was sent, so no
                // transcode request follows.
                return;
            }

            // The parcelable is kept only if it is a Uri; a missing or differently typed value
            // leaves originalItem null, and the URI step is skipped.
            final Uri originalItem = (Uri) OptionalHelper.filterInstance(Uri.class, 5,
                            Optional.ofNullable(resultData.getParcelable(Keys.EXTRA_ITEM_URI_KEY)))
                    .map(new CastFunction(Uri.class, 6))
                    .orElse(null);

            final ResultReceiver resultReceiver = new ResultReceiver(fragment.handler) {

                @Override
                public final void onReceiveResult(final int resultCode, final Bundle resultData) {

                    // The URI step runs before the cancellation and result-code checks, so it
                    // happens even when the release failed or the fragment was cancelled.
                    if (null != originalItem) {

                        Optional.ofNullable(fragment.getContext())
                            .map(new ValueExtractorFunction(21))
                            .ifPresent(new ActionConsumer2(4, originalItem));
                    }

                    if (fragment.cancellation.isCanceled()) {
                        return;
                    }

                    else if (0 == resultCode) {
                        return;
                    }

                    else {

                        fragment.createTranscodeRequest();
                    }
                }
            };

            // An empty isTranscoderActive() counts as inactive.
            if ((boolean) fragment.isTranscoderActive()
                .orElse(Boolean.FALSE)) {

                // The nested receiver becomes the reply target of the release command, so the new
                // request waits until the release reports back.
                controller.sendCommand(Keys.COMMAND_TRANSCODER_RELEASE, null, resultReceiver);

            } else {

                // With no transcoder to release, the nested receiver is invoked directly with code
                // 1, which passes its non-zero check and leads to createTranscodeRequest.
                resultReceiver.send(1, null);
            }
        }
    }

}
