/*
 * Applies one fixed effect per kind: kind 0 sends the transcoder-released event on a
 * MediaSessionCompat, and any other kind resets a RaopServer's noiseMix to zero.
 */
package app.media;

import android.support.v4.media.session.MediaSessionCompat;

import com.dalrato.norviren.service.RaopMediaBrowserService;
import com.dalrato.norviren.service.RaopServer;

import java.util.function.Consumer;

public final class SessionConsumers implements Consumer {
    /**
     * 0 selects the session event; anything else selects the noise reset.
     */
    public final int kind;

    public SessionConsumers(int kind) {
        this.kind = kind;
    }

    @Override // java.util.function.Consumer
    public final void accept(Object obj) {
        switch (this.kind) {
            case 0: {
                MediaSessionCompat mediaSessionCompat = (MediaSessionCompat) obj;
                String channelId = RaopMediaBrowserService.NOTIFICATION_CHANNEL_ID;
                // The event carries no extras, so receivers get only its name.
                mediaSessionCompat.sendSessionEvent(Keys.EVENT_RAOP_SERVER_TRANSCODER_RELEASED, null);
                return;
            }
            default: {
                RaopServer raopServer = (RaopServer) obj;
                String channelId = RaopMediaBrowserService.NOTIFICATION_CHANNEL_ID;
                // Sets the mix to 0.0 whatever it held before, so repeat calls change nothing.
                raopServer.noiseMix = 0.0d;
                return;
            }
        }
    }

    @Override // java.util.function.Consumer
    public final Consumer andThen(Consumer consumer) {
        // Both kinds use the interface default andThen.
        switch (this.kind) {
            case 0:
                return Consumer.super.andThen(consumer);
            default:
                return Consumer.super.andThen(consumer);
        }
    }
}
