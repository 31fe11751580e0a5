/*
 * Supplies a fresh random UUID string, which must pass a minimum-length check before it is
 * returned.
 */
package app.media;

import com.dalrato.norviren.service.RaopMediaBrowserService;

import app.callbacks.DefaultSupplier;

import java.util.Optional;

import java.util.UUID;
import java.util.function.Supplier;

public final class UuidSupplier implements Supplier {
    /**
     * Minimum accepted length for the generated string.
     */
    public final int uuidLength = 12;

    @Override // java.util.function.Supplier
    public final Object get() {
        String channelId = RaopMediaBrowserService.NOTIFICATION_CHANNEL_ID;
        // A random UUID string has 36 characters, so it clears the 12-character minimum and a new
        // value is returned on every call.
        return (String) Optional.of(UUID.randomUUID().toString()).filter(new LengthAtLeastPredicate(this.uuidLength)).orElseThrow(new DefaultSupplier(5));
    }
}
