package playback;

import java.nio.ByteBuffer;

/**
 * What the audio sink reports back to the server (RaopServer implements it).
 */
public interface PlaybackListener {
    boolean processAudio(ByteBuffer audio, boolean silenceDetect);

    void postEvent(Object event);

    void setPaused(boolean paused);

    void writeAudio(ByteBuffer audio, int offset, int length);
}
