package app.media;

import com.dalrato.norviren.service.RaopMediaBrowserService;

import org.jboss.netty.channel.group.ChannelGroupFuture;
import org.jboss.netty.channel.group.ChannelGroupFutureListener;

import java.net.InetSocketAddress;

/**
 * Opens the server again on port 5000 once its close has completed, unless the service is gone.
 */
public final class RestartListener implements ChannelGroupFutureListener {
    public final RaopMediaBrowserService service;

    public RestartListener(RaopMediaBrowserService service) {
        this.service = service;
    }

    @Override
    public final void operationComplete(ChannelGroupFuture future) {
        if (!service.serviceSignal.isCanceled() && service.server != null) {
            service.connectToAddress(new InetSocketAddress(5000));
        }
    }
}
