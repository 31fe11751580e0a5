package com.dalrato.norviren.activity;

import android.support.v4.media.session.MediaControllerCompat;

import app.media.util.PlaybackUtils;

import w3.e_2;

public final class ActivityCallback extends e_2.l_2 {
    public final MainActivity activity;

    public ActivityCallback(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void c(e_2 accessibilityService)
    {
        accessibilityService.b(true);

        // Toggle the server
        MainActivity mainActivity = activity;
        MediaControllerCompat mediaController = MediaControllerCompat.b(mainActivity);
        if (mediaController != null) {
            if (PlaybackUtils.isActive(mediaController.d()))
                mainActivity.stopPlayback();
            else
                mainActivity.startPlayback();
        }
    }
}
