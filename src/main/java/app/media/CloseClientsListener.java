/*
 * Runs when a channel group operation completes and clears the owning service's active server,
 * reaching the service through the session callback's service field.
 */
package app.media;

import com.dalrato.norviren.service.RaopMediaBrowserService;

import org.jboss.netty.channel.group.ChannelGroupFuture;
import org.jboss.netty.channel.group.ChannelGroupFutureListener;

public final class CloseClientsListener implements ChannelGroupFutureListener {
    public final RaopMediaBrowserService.SessionCallback owner;

    public CloseClientsListener(final RaopMediaBrowserService.SessionCallback owner) {
        this.owner = owner;
    }

    /**
     * Clears the active server unless the service's cancel signal has already fired.
     */
    @Override
    public void operationComplete(ChannelGroupFuture future) {
        final var service = owner.service;
        // Only cancellation is checked, not the future's outcome, so a failed operation also
        // clears the server.
        if (!service.mCancelSignal.isCanceled()) {
            service.setActiveServer(null);
        }
    }
}
