/*
 * Holds a ServerSocket alongside default Netty server channel settings, plus a volatile counter
 * visible across threads.
 */
package app.task;

import java.net.ServerSocket;

import org.jboss.netty.channel.DefaultServerChannelConfig;

public final class ServerSocketHandle extends DefaultServerChannelConfig {

    public final ServerSocket socket;
    public volatile int counter;

    public ServerSocketHandle(ServerSocket socket) {
        this.socket = socket;
    }
}
