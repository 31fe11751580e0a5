package events;

import com.dalrato.norviren.service.MediaTranscoder;
import com.dalrato.norviren.service.RaopServer;

/**
 * Runnable whose action is picked by kind.
 */
public final class MainThreadRunnable implements Runnable {
    public final int kind;
    public final Object target;

    public MainThreadRunnable(final int kind, final Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void run() {
        switch (kind) {
            // Kind 6: the transcoder wrote its first bytes; its server tells the service that the
            // recording is under way (RaopServer's MSG_RECORD_STARTED, 0x0f), which refreshes the
            // session's transcoder extras.
            case 6:
            default: {
                final MediaTranscoder transcoder = (MediaTranscoder) target;
                final MediaTranscoder.TranscodeCallback listener = transcoder.listener;
                if (listener instanceof RaopServer) {
                    ((RaopServer) listener).sendMessage(0x0f, null, 0);
                }
                break;
            }
        }
    }
}
