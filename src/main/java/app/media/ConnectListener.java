/*
 * When a channel connect fails, asks the callback's service to connect again to the address built
 * from port 0 and attaches a ClassCaster to that new attempt. A successful connect does nothing
 * here.
 */
package app.media;

import com.dalrato.norviren.service.RaopMediaBrowserService;

import java.net.InetSocketAddress;

import org.jboss.netty.channel.ChannelFuture;
import org.jboss.netty.channel.ChannelFutureListener;

public final class ConnectListener implements ChannelFutureListener {
    public final RaopMediaBrowserService.SessionCallback owner;

    public ConnectListener(final RaopMediaBrowserService.SessionCallback owner) {
        this.owner = owner;
    }

    @Override
    public void operationComplete(final ChannelFuture futureTask) {
        final RaopMediaBrowserService.SessionCallback callback = owner;
        if (!futureTask.isSuccess()) {
            callback.service.connectToAddress(new InetSocketAddress(0)).addListener(new ClassCaster(callback));
        }
    }
}
