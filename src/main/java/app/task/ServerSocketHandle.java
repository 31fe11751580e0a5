package app.task;

import java.net.ServerSocket;

import o9.h0_2;

/**
 * Wraps a server socket. The counter is volatile, so writes are visible across threads.
 */
public final class ServerSocketHandle extends h0_2 {

    public final ServerSocket socket;
    public volatile int counter;

    public ServerSocketHandle(ServerSocket socket) {
        this.socket = socket;
    }
}
