/*
 * Finds DACP servers over DNS-SD and exchanges HTTP messages with them through a Netty
 * ClientBootstrap whose blocking OIO sockets run on a cached thread pool. Discovery callbacks turn
 * service names into DacpServiceInfo by extracting the DACP-ID; ServiceResolveListener then posts
 * the resolved info, and ServerIdentifier turns it into a socket address. CommandSendTask and
 * ConnectionCheckTask connect through the shared httpClient, and ResponseReader turns each HTTP
 * reply into a DacpResponse. Results reach the owner only as Handler messages with codes 0, 1 and
 * 2.
 */
package com.dalrato.norviren.service;

import android.content.Context;
import android.net.Uri;
import android.net.nsd.NsdManager;
import android.net.nsd.NsdServiceInfo;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Pair;

import java.util.Objects;

import java.net.InetSocketAddress;
import java.net.ProtocolException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;

import org.jboss.netty.bootstrap.ClientBootstrap;

import org.jboss.netty.channel.Channel;
import org.jboss.netty.channel.ChannelHandlerContext;
import org.jboss.netty.channel.MessageEvent;
import org.jboss.netty.channel.SimpleChannelUpstreamHandler;

import androidx.core.content.ContextCompat;

import app.telvinix.params.DmapTaggedParameter;

import org.jboss.netty.handler.codec.http.HttpResponse;
import org.jboss.netty.handler.codec.http.HttpResponseStatus;

import org.jboss.netty.handler.codec.frame.TooLongFrameException;

import crashreport.ErrorReporter;

import org.jboss.netty.channel.socket.oio.OioClientSocketChannelFactory;

import app.media.SessionConfigFactory;

/**
 * Class that acts as a DACP client that sends commands to DACP servers.
 */
public final class DacpClient {

    public static final String TAG = DacpClient.class.getSimpleName();

    /**
     * Service name template.
     */
    private static final String SERVICE_NAME_TEMPLATE = "iTunes_Ctrl_";

    /**
     * RegExp to extract the DACP-ID from the service name.
     */
    public static final Pattern SERVICE_NAME_PATTERN = Pattern.compile(
        "^" + SERVICE_NAME_TEMPLATE + "(.+)$");

    /**
     * Message that indicates a new DACP server was found and resolved.
     */
    static final int MESSAGE_SERVER_RESOLVED = 0;

    /**
     * Message that indicates a new DACP server resolve failure.
     */
    static final int MESSAGE_SERVER_RESOLVE_FAILED = 1;

    /**
     * Message processed when a DACP client receives a response from a DACP server.
     */
    static final int MESSAGE_RECEIVED_SERVER_RESPONSE = 2;

    /**
     * Initial DACP request timeout.
     */
    public static final long CONNECT_TIMEOUT_MILLIS = TimeUnit.SECONDS.toMillis(5);

    /**
     * The shared {@link NsdManager} instance used to process DNS-SD requests and discover services.
     */
    public final NsdManager nsdManager;

    /**
     * Handler to process messages.
     */
    public final Handler handler;

    /**
     * The shared {@link ExecutorService} used for executing network requests.
     */
    public final ExecutorService executor = Executors.newCachedThreadPool();

    /**
     * The shared {@link HttpClient} instance.
     */
    public final ClientBootstrap httpClient;

    /**
     * The command action result from the DACP server.
     */
    public static final class DacpResponse {
        /**
         * The requested remote command.
         */
        public final RemoteCommand command;

        /**
         * The extra attribute sent with the remote command, if set.
         */
        public final Object extras;

        /**
         * The response code.
         */
        public final HttpResponseStatus statusCode;

        /**
         * The raw parameters.
         */
        public final DmapTaggedParameter parameter;

        /**
         * statusCode is rebuilt from the numeric code with HttpResponseStatus.valueOf. parameter
         * is null when the body was not DMAP-tagged or could not be parsed.
         */
        public DacpResponse(HttpResponseStatus statusCode, RemoteCommand command,
            Object extras, DmapTaggedParameter parameter) {
            this.statusCode = statusCode;
            this.command = command;
            this.extras = extras;
            this.parameter = parameter;
        }

        @Override
        public final String toString() {
            return "Response{" +
                "command=" + command +
                ", extras=" + extras +
                ", statusCode=" + statusCode +
                ", parameter=" + parameter +
                '}';
        }
    }

    /**
     * Container for a discovered DACP service.
     */
    public static final class DacpServiceInfo {
        /**
         * The DACP-ID of the discovered server.
         */
        public final String dacpId;

        /**
         * The {@link NsdServiceInfo} associated with the discovered server.
         */
        public final NsdServiceInfo serviceInfo;

        /**
         * Used after resolving, to pair an already known DACP-ID with the resolved NsdServiceInfo,
         * which carries the host and port.
         */
        public DacpServiceInfo(String dacpId, NsdServiceInfo serviceInfo) {
            this.dacpId = dacpId;
            this.serviceInfo = serviceInfo;
        }

        /**
         * Builds the info from a discovery result by taking everything after the
         * SERVICE_NAME_TEMPLATE prefix as the DACP-ID. A null name, or a name that does not match,
         * throws IllegalArgumentException.
         */
        public DacpServiceInfo(NsdServiceInfo serviceInfo) {
            final String serviceName = serviceInfo.getServiceName();
            if (null == serviceName) {
                throw new IllegalArgumentException("no service name");
            }

            // Parse out the DACP-ID
            final Matcher m = SERVICE_NAME_PATTERN.matcher(serviceName);
            // The pattern needs at least one character after the prefix, so a name made of the
            // prefix alone fails here. Example: the prefix followed by "ABC123" gives a dacpId of
            // "ABC123".
            if (!m.matches() || m.groupCount() != 1) {
                throw new IllegalArgumentException("unable to parse DACP-ID from service name: " + serviceName);
            }

            this.dacpId = Objects.requireNonNull(m.group(1));
            this.serviceInfo = serviceInfo;
        }

        @Override
        public final String toString() {
            return "DACPServiceInfo{" +
                "dacpID='" + dacpId + '\'' +
                ", serviceInfo=" + serviceInfo +
                '}';
        }
    }

    /**
     * Constructor.
     *
     * @param context The context used to look up the NSD service.
     * @param handler The handler to pass response messages to.
     */
    public DacpClient(final Context context, Handler handler) {
        this.handler = handler;
        // Construction throws NullPointerException when the NSD system service is unavailable.
        this.nsdManager = Objects.requireNonNull(
            ContextCompat.getSystemService(context, NsdManager.class));
        // The OIO factory gives each channel a blocking socket, served by threads taken from
        // executor.
        this.httpClient = new ClientBootstrap(new OioClientSocketChannelFactory(executor));
        this.httpClient.setOption("tcpNoDelay", true);
        // Bounds every connect attempt to five seconds, including the blocking wait in
        // ConnectionCheckTask.
        this.httpClient.setOption("connectTimeoutMillis", CONNECT_TIMEOUT_MILLIS);
        // The factory receives this client, and the bootstrap asks it for a fresh pipeline on each
        // connect.
        final SessionConfigFactory pipelineFactory = new SessionConfigFactory(this);
        this.httpClient.setPipelineFactory(pipelineFactory);
    }

    /**
     * Identifier for the active remote; endpoint address + service info.
     */
    public static class ServerIdentifier {
        public final NsdServiceInfo serviceInfo;
        public final String activeRemote;

        /**
         * Only the NsdServiceInfo is copied out of the DacpServiceInfo; the DACP-ID itself is not
         * kept here.
         */
        public ServerIdentifier(String activeRemote, DacpServiceInfo serviceInfo) {
            this.serviceInfo = serviceInfo.serviceInfo;
            this.serviceInfo.getHost();
            this.activeRemote = activeRemote;
        }

        /**
         * Reads the host and port at call time. A port of -1 falls back to 80 and a null host
         * throws NullPointerException. Example: port 3689 gives host:3689, and port -1 gives
         * host:80.
         */
        public final InetSocketAddress getSocketAddress() {
            int port = this.serviceInfo.getPort();
            return new InetSocketAddress(Objects.requireNonNull(this.serviceInfo.getHost()),
                port == -1 ? 80 : port);
        }

        /**
         * Identity is the host, the port and activeRemote. Other NsdServiceInfo fields, such as
         * the service name, are ignored, so two resolutions of the same endpoint with the same
         * remote compare equal.
         */
        @Override
        public final boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            ServerIdentifier that = (ServerIdentifier) o;
            final NsdServiceInfo instance = this.serviceInfo;
            return instance.getHost().equals(that.serviceInfo.getHost())
                && instance.getPort() == that.serviceInfo.getPort()
                && activeRemote.equals(that.activeRemote);
        }

        @Override
        public final int hashCode() {
            // Hashes the same three values that equals compares, which keeps the two consistent in
            // hash-based collections.
            return Objects.hash(serviceInfo.getHost(), serviceInfo.getPort(), activeRemote);
        }

        @Override
        public String toString() {
            // This calls getSocketAddress, so it throws for an identifier whose host is null.
            return "ServerIdentifier{" +
                "serviceInfo=" + serviceInfo +
                ", activeRemote='" + activeRemote + '\'' +
                ", remoteAddress='" + getSocketAddress() + '\'' +
                '}';
        }
    }

    /**
     * Remote command set.
     */
    public enum RemoteCommand {
        BEGIN_FAST_FORWARD("beginff"),
        BEGIN_REWIND("beginrew"),
        MUTE_TOGGLE("mutetoggle"),
        NEXT_ITEM("nextitem"),
        PREVIOUS_ITEM("previtem"),
        PAUSE("pause"),
        PLAY_PAUSE("playpause"),
        PLAY("play"),
        STOP("stop"),
        PLAY_RESUME("playresume"),
        SHUFFLE_SONGS("shuffle_songs"),
        VOLUME_DOWN("volumedown"),
        VOLUME_UP("volumeup"),

        /**
         * The toggle variants reuse the begin command names, so they send the same wire command as
         * BEGIN_REWIND and BEGIN_FAST_FORWARD. Earlier constants are initialized first, so their
         * commandName is already set at this point.
         */
        TOGGLE_REWIND(BEGIN_REWIND.commandName),
        TOGGLE_FAST_FORWARD(BEGIN_FAST_FORWARD.commandName),

        SET_PROPERTY("setproperty"),
        GET_PROPERTY("getproperty"),
        PLAY_STATUS_UPDATE("playstatusUpdate");

        public final String commandName;

        RemoteCommand(String commandName) {
            this.commandName = commandName;
        }
    }

    /**
     * Only the name is URI-encoded; the value is appended as it is, and a null value leaves just
     * "name=". Example: ("a b", "1") gives "a%20b=1".
     */
    public static String encodeQueryParam(String name, String value) {
        final StringBuilder queryParam = new StringBuilder();
        queryParam.append(Uri.encode(name)).append("=");
        if (value != null) {
            queryParam.append(value);
        }

        return queryParam.toString();
    }

    /**
     * Reads responses from DACP servers and passes them to the client's handler.
     */
    public final class ResponseReader extends SimpleChannelUpstreamHandler {

        public ResponseReader() {
            TextUtils.join(".", new String[]{"c", ResponseReader.class.getSimpleName()});
        }

        /**
         * Handles one inbound message. For an HttpResponse it recovers the command from the
         * channel attachment, parses a DMAP body if one is present, and posts a DacpResponse to
         * the client's handler.
         */
        @Override
        public final void messageReceived(ChannelHandlerContext ctx, MessageEvent msg)
            throws ProtocolException, InvalidKeyException, NoSuchAlgorithmException,
            InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException,
            TooLongFrameException, Exception {

            final Object m = msg.getMessage();
            final Channel conn = msg.getChannel();
            try {
                if (m instanceof HttpResponse) {
                    final HttpResponse response = (HttpResponse) m;

                    // Get the command from the connection's attachment
                    final Pair<?, ?> commandPair = (Pair<?, ?>) Objects.requireNonNull(conn.getAttachment());
                    // The attachment must be a Pair whose first element is the RemoteCommand and
                    // whose second is the extras. A missing attachment or command throws
                    // NullPointerException, and the finally block still forwards the event.
                    final RemoteCommand command = (RemoteCommand) Objects.requireNonNull(commandPair.first);
                    final Object extras = commandPair.second;

                    // Parse the leftover data
                    final int status = response.getStatus().getCode();
                    DmapTaggedParameter parameter = null;
                    // This is an exact string match, so a Content-Type that carries parameters,
                    // such as a charset, is not parsed and parameter stays null.
                    if ("application/x-dmap-tagged".equals(response.headers().get("Content-Type"))) {
                        try {
                            parameter = new DmapTaggedParameter(response.getContent());
                        } catch (IndexOutOfBoundsException e) {
                            // A truncated body is reported, and the response is still posted with
                            // a null parameter.
                            ErrorReporter.getInstance().report(e);
                        }
                    }

                    final DacpResponse dacpResponse = new DacpResponse(
                        HttpResponseStatus.valueOf(status), command, extras, parameter);

                    final Handler handler = DacpClient.this.handler;
                    Objects.requireNonNull(handler);
                    // arg1 and arg2 are not used and are sent as 0; the DacpResponse travels as
                    // the message object.
                    handler.obtainMessage(MESSAGE_RECEIVED_SERVER_RESPONSE, 0, 0,
                        dacpResponse).sendToTarget();
                }
                // The channel is closed after any message, HTTP or not, so each connection carries
                // a single exchange.
                conn.close();
            } finally {
                // This runs even when the block above throws, so the event is always passed on to
                // the next upstream handler.
                super.messageReceived(ctx, msg);
            }
        }
    }

    public final void stopDiscovery(NsdManager.DiscoveryListener discoveryListener) {
        // NsdManager identifies the discovery by this listener, so the caller must pass the same
        // instance that started it.
        this.nsdManager.stopServiceDiscovery(discoveryListener);
    }

    /**
     * Listener for DACP service discovery events.
     */
    public abstract static class ServiceDiscoveryListener implements NsdManager.DiscoveryListener {

        /**
         * Whether discovery is running.
         */
        public boolean discovering;

        /**
         * discovering only mirrors these two callbacks. onStartDiscoveryFailed and
         * onStopDiscoveryFailed are left to subclasses and do not change it.
         */
        @Override
        public final void onDiscoveryStarted(String serviceType) {
            this.discovering = true;
        }

        @Override
        public final void onDiscoveryStopped(String serviceType) {
            this.discovering = false;
        }

        /**
         * This method is final so that every found service is parsed first. Names that do not
         * match the DACP pattern are reported and dropped, and the subclass never sees them.
         */
        @Override
        public final void onServiceFound(NsdServiceInfo serviceInfo) {
            DacpServiceInfo dacpInfo;
            try {
                dacpInfo = new DacpServiceInfo(serviceInfo);
            } catch (IllegalArgumentException e) {
                ErrorReporter.getInstance().report(e);
                return;
            }

            onServiceFound(dacpInfo);
        }

        protected abstract void onServiceFound(DacpServiceInfo dacpInfo);

        /**
         * Uses the same parsing as for found services, so a lost service reaches the subclass only
         * with a valid DACP-ID.
         */
        @Override
        public final void onServiceLost(NsdServiceInfo serviceInfo) {
            DacpServiceInfo dacpInfo;
            try {
                dacpInfo = new DacpServiceInfo(serviceInfo);
            } catch (IllegalArgumentException e) {
                ErrorReporter.getInstance().report(e);
                return;
            }

            onServiceLost(dacpInfo);
        }

        protected abstract void onServiceLost(DacpServiceInfo dacpInfo);
    }
}
