/*
 * Checks that a String is at least a set number of characters long.
 */
package app.media;

import com.dalrato.norviren.service.RaopMediaBrowserService;

import java.util.function.Predicate;

public final class LengthAtLeastPredicate implements Predicate<Object> {
    public final int minLength;

    public LengthAtLeastPredicate(int minLength) {
        this.minLength = minLength;
    }

    @Override // java.util.function.Predicate
    public final boolean test(Object obj) {
        // A non-String argument throws ClassCastException and a null throws NullPointerException.
        String str = (String) obj;
        String channelId = RaopMediaBrowserService.NOTIFICATION_CHANNEL_ID;
        // With minLength 12, "abc" gives false and a 12-character string gives true.
        return str.length() >= this.minLength;
    }
}
