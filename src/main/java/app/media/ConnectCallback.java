package app.media;

import com.dalrato.norviren.service.RaopMediaBrowserService;

import java.net.InetSocketAddress;

public final class ConnectCallback implements o9.i_2 {
    public final RaopMediaBrowserService.SessionCallback owner;

    public ConnectCallback(final RaopMediaBrowserService.SessionCallback owner) {
        this.owner = owner;
    }

    /**
     * Unless e() holds, reconnects on the wildcard address with port 0, letting the system pick a
     * port. ClassCaster handles that attempt's outcome.
     */
    @Override
    public void a(final o9.h_2 futureTask) {
        final RaopMediaBrowserService.SessionCallback callback = owner;
        if (!futureTask.e()) {
            callback.service.connectToAddress(new InetSocketAddress(0)).f(new ClassCaster(callback));
        }
    }
}
