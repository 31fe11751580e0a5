/*
 * Timer callback that reconnects once the service's server is CLOSED; it does nothing after
 * cancellation, when no server exists, or in any other state.
 */
package app.media;

import app.timer.TimeoutCallback;

import com.dalrato.norviren.service.RaopMediaBrowserService;
import com.dalrato.norviren.service.RaopServer;

import java.net.InetSocketAddress;

public final class ConnectIfClosedTask implements TimeoutCallback {

    public final RaopMediaBrowserService service;

    public ConnectIfClosedTask(RaopMediaBrowserService service) {
        this.service = service;
    }

    @Override
    public final void onTimeout() {
        RaopMediaBrowserService service = this.service;
        if (! service.mCancelSignal.isCanceled()) {
            RaopServer server = service.server;
            if (server != null
                    && server.connectionState == RaopServer.ConnectionState.CLOSED) {
                // The one-argument constructor gives the wildcard address with port 5000.
                service.connectToAddress(new InetSocketAddress(5000));
            }
        }
    }
}
