/*
 * Tap target listener that, on a click on the target, dismisses it and toggles the server on the
 * main activity. An active playback state is stopped and any other state is started; without a
 * media controller the click only dismisses.
 */
package com.dalrato.norviren.activity;

import android.support.v4.media.session.MediaControllerCompat;

import app.media.util.PlaybackUtils;

import com.getkeepsafe.taptargetview.TapTargetView;

public final class ActivityCallback extends TapTargetView.Listener {
    public final MainActivity activity;

    public ActivityCallback(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onTargetClick(TapTargetView accessibilityService)
    {
        // True tells the view the dismissal came from tapping the target.
        accessibilityService.dismiss(true);

        // Toggle the server
        MainActivity mainActivity = activity;
        MediaControllerCompat mediaController = MediaControllerCompat.getMediaController(mainActivity);
        if (mediaController != null) {
            if (PlaybackUtils.isActive(mediaController.getPlaybackState()))
                mainActivity.stopPlayback();
            else
                mainActivity.startPlayback();
        }
    }
}
