/*
 * Tests whether the long stored at a given array index is one of the service's compact-view
 * actions.
 */
package app.media;

import com.dalrato.norviren.service.RaopMediaBrowserService;

import java.util.function.IntPredicate;

public final class IndexInSetPredicate implements IntPredicate {
    public final long[] values;

    public IndexInSetPredicate(long[] values) {
        this.values = values;
    }

    /**
     * The index must be within values, or an ArrayIndexOutOfBoundsException is thrown; the value
     * is boxed so it is matched against Long entries.
     */
    @Override // java.util.function.IntPredicate
    public final boolean test(int index) {
        String channelId = RaopMediaBrowserService.NOTIFICATION_CHANNEL_ID;
        return RaopMediaBrowserService.COMPACT_VIEW_ACTIONS.contains(Long.valueOf(this.values[index]));
    }
}
