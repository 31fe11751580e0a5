package callbacks;

import android.content.Intent;
import android.support.v4.media.session.MediaControllerCompat;

import com.dalrato.norviren.activity.MainActivity;

import java.util.Iterator;
import java.util.function.Consumer;

/**
 * Replays an intent that was held back until the media controller was ready, taking it off the
 * pending list. While the controller is still missing the intent stays pending.
 */
public final class PendingIntentConsumer implements Consumer {
    public final MainActivity activity;
    public final int kind;
    public final Iterator iterator;

    public PendingIntentConsumer(MainActivity activity, int kind, Iterator iterator) {
        this.activity = activity;
        this.kind = kind;
        this.iterator = iterator;
    }

    @Override
    public void accept(Object value) {
        switch (kind) {
            default:
                if (MediaControllerCompat.getMediaController(activity) == null) {
                    return;
                }
                // Removed first: handleIntent may hold the intent again, which must not happen
                // while the list is being walked.
                iterator.remove();
                activity.handleIntent((Intent) value);
        }
    }
}
