/*
 * Converts a Long reading into a playback position for the media service and pushes it there. Each
 * accepted value becomes the service's position and timestamp, and then a playback-state refresh
 * runs, unless nothing changed.
 */
package app.media;

import android.os.SystemClock;

import com.dalrato.norviren.service.RaopMediaBrowserService;

import java.util.function.Consumer;

/**
 * Holds the service to update and a reference value that each incoming reading is subtracted from.
 */
public final class ElapsedTimeConsumer implements Consumer {
    public final long startTime;
    public final RaopMediaBrowserService service;

    public ElapsedTimeConsumer(RaopMediaBrowserService raopMediaBrowserService, long startTime) {
        this.service = raopMediaBrowserService;
        this.startTime = startTime;
    }

    @Override // java.util.function.Consumer
    public final void accept(Object obj) {
        long longValue = ((Long) obj).longValue();
        String channelId = RaopMediaBrowserService.NOTIFICATION_CHANNEL_ID;
        RaopMediaBrowserService raopMediaBrowserService = this.service;
        // Position is startTime minus the reading, clamped at zero: startTime 5000 and reading
        // 1200 give 3800, while a reading of 6000 gives 0 rather than -1000.
        long max = Math.max(0L, this.startTime - longValue);
        long elapsedRealtime = SystemClock.elapsedRealtime();
        // The timestamp is read fresh on every call, so this skip happens only when the same
        // position arrives within the same millisecond.
        if (raopMediaBrowserService.playbackPosition == max && raopMediaBrowserService.positionUpdateTime == elapsedRealtime) {
            return;
        }
        // Both fields are set before updatePlaybackState runs, so the refresh sees the new pair.
        raopMediaBrowserService.playbackPosition = max;
        raopMediaBrowserService.positionUpdateTime = elapsedRealtime;
        raopMediaBrowserService.updatePlaybackState();
    }
}
