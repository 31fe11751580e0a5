/*
 * Filters playback action values by kind: kind 3 rejects 4, kind 2 rejects 2, and every other
 * pairing passes.
 */
package app.media;

import com.dalrato.norviren.service.RaopMediaBrowserService;

import java.util.function.LongPredicate;

public final class StateActionFilter implements LongPredicate {
    /**
     * Only kinds 2 and 3 reject anything; other kinds pass every value.
     */
    public final int kind;

    public StateActionFilter(int kind) {
        this.kind = kind;
    }

    @Override // java.util.function.LongPredicate
    public final boolean test(long value) {
        String channelId = RaopMediaBrowserService.NOTIFICATION_CHANNEL_ID;
        if (value != 4) {
            // Reached for every value except 4; for example, kind 2 with value 2 gives false,
            // while kind 3 with value 2 gives true.
            return value != 2 || this.kind != 2;
        }
        if (this.kind != 3) {
            return true;
        }
        return false;
    }
}
