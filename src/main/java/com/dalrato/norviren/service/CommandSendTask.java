/*
 * Sends each given CommandRequest to one DACP server. For each request it starts a connection
 * through the client's shared Netty bootstrap and attaches a ConnectCallback2 that carries the
 * command, its arguments, the server and the extras. Connects are started without waiting for
 * them, and the task always returns null.
 */
package com.dalrato.norviren.service;

import android.os.AsyncTask;

import java.net.InetSocketAddress;

import app.media.ConnectCallback2;

/**
 * Executes the command action to the active DACP server.
 */
public final class CommandSendTask extends AsyncTask {

    public static final class CommandRequest
    {
        /**
         * The command to send to the active remote.
         */
        public final DacpClient.RemoteCommand command;

        /**
         * Extra value sent with the command.
         */
        public final Object extras;

        /**
         * Extra arguments, passed unchanged to ConnectCallback2; this is an empty array when none
         * are given.
         */
        public final String[] args;

        public CommandRequest(DacpClient.RemoteCommand command, Object extras, String... args) {
            this.command = command;
            this.extras = extras;
            this.args = args;
        }
    }

    public final DacpClient client;
    public final DacpClient.ServerIdentifier server;

    @Override
    public final Object doInBackground(Object[] params) {
        final CommandRequest[] requests = (CommandRequest[]) params;
        try {
            // A single try wraps the whole loop, so an exception on one request skips every later
            // request in the same call, and the exception is swallowed.
            for(CommandRequest param : requests) {
                final DacpClient client = this.client;
                final DacpClient.ServerIdentifier server = this.server;
                final InetSocketAddress remoteAddress = server.getSocketAddress();
                client.httpClient.connect(remoteAddress).addListener(
                    new ConnectCallback2(client, param.command, param.args, server, param.extras));
            }
        } catch (Exception e) {
            // Failures while sending are ignored
        }

        return null;
    }

    /**
     * The active-server identifier is stored as its ServerIdentifier supertype, and every request
     * in a call goes to this one server.
     */
    public CommandSendTask(DacpClient client, RaopMediaBrowserService.ActiveDacpServerIdentifier serverIdentifier) {
        this.client = client;
        this.server = serverIdentifier;
    }
}
