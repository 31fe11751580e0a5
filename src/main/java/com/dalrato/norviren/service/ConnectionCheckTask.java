/*
 * Tests whether the first given DACP server accepts a TCP connection. The outcome is posted as
 * code 1 or 0 and returned as a Boolean, and the channel is closed either way. A task canceled
 * before it starts returns null without posting.
 */
package com.dalrato.norviren.service;

import android.os.CancellationSignal;

import java.util.Objects;

import java.net.InetSocketAddress;

import org.jboss.netty.channel.ChannelFuture;

import tasks.CancellableTask;

/**
 * Checks whether a DACP server can be reached by connecting to it.
 */
public final class ConnectionCheckTask extends CancellableTask {

    public final DacpClient client;

    public ConnectionCheckTask(DacpClient client, CancellationSignal signal) {
        super(null, signal);
        this.client = client;
    }

    @Override
    public final Object doInBackground(Object[] params) {
        final DacpClient.ServerIdentifier[] servers = (DacpClient.ServerIdentifier[]) params;
        final DacpClient.ServerIdentifier serverIdentifier = Objects.requireNonNull(servers[0]);
        Boolean result = null;
        if (!isSignalCanceled()) {
            // Connect to the server
            final DacpClient client = this.client;
            final InetSocketAddress remoteAddress = serverIdentifier.getSocketAddress();
            // awaitUninterruptibly blocks this background thread until the connect succeeds,
            // fails, or reaches the five-second connectTimeoutMillis set in DacpClient.
            final ChannelFuture response = client.httpClient.connect(remoteAddress).awaitUninterruptibly();
            final boolean haveResponse = response.isSuccess();
            // The channel is closed even after a failed connect, since only reachability is being
            // checked and no request is sent.
            response.getChannel().close();
            postResult(haveResponse ? 1 : 0, null);
            result = haveResponse;
        }

        return result;
    }
}
