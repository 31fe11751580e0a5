package app.audio;

/**
 * The clock side of an audio sink, used by the timing handlers.
 */
public interface AudioSink {
    double toClockSeconds(long frames);

    void syncClock(long position, double clockSeconds);

    double getPlaybackSeconds();

    double getWriterClockSeconds();
}
