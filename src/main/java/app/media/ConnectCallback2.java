package app.media;

import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Pair;

import app.channel.OperationResult;
import app.channel.ResultListener;
import app.channel.ValueSource;
import app.http.OutgoingRequest;
import app.http.ProtocolVersion;
import app.http.RequestMethod;
import app.http.SimpleRequest;

import com.dalrato.norviren.service.DacpClient;

import java.net.InetSocketAddress;

/**
 * Runs when a connection attempt ends. On success it sends one control GET over the new
 * connection; on failure it reports to the client's Handler.
 */
public final class ConnectCallback2 implements ResultListener {

    public final DacpClient service;
    public final DacpClient.RemoteCommand mode;
    public final String[] queryParams;
    public final DacpClient.ServerIdentifier handler;
    public final Object extra;

    public ConnectCallback2(DacpClient service,
            DacpClient.RemoteCommand mode,
            String[] queryParams,
            DacpClient.ServerIdentifier handler,
            Object extra) {
        this.service = service;
        this.mode = mode;
        this.queryParams = queryParams;
        this.handler = handler;
        this.extra = extra;
    }

    @Override
    public final void onResult(OperationResult result) {
        DacpClient service = this.service;
        if (result.isSuccess())
        {
            ValueSource param = result.getSource();
            param.prepare();
            // Assumes an IP socket address; any other type throws ClassCastException.
            InetSocketAddress address = (InetSocketAddress) param.getAddress();

            Uri.Builder builder = new Uri.Builder().scheme("http")
                    .encodedAuthority(address.getHostString() + ':' + address.getPort())
                    .appendPath("ctrl-int")
                    .appendPath("1")
                    .appendPath(mode.commandName);
            // Parameters are joined raw through encodedQuery, so each must already be
            // percent-encoded. An empty array leaves the URI without '?'.
            if (queryParams.length > 0) {
                builder.encodedQuery(TextUtils.join("&", queryParams));
            }

            OutgoingRequest request = new SimpleRequest(ProtocolVersion.HTTP_1_1, RequestMethod.GET,
                    builder.build().toString());

            request.headers.set(handler.id, "Active-Remote");

            // Attached before the write, so it is already present when a reply comes back.
            param.setAttachment(Pair.create(mode, extra));

            // A failed write is reported and the connection closed by ConnectFailureCallback.
            param.write(request).addListener(new ConnectFailureCallback(service, mode));
        }
        else {
            Throwable throwable = result.getFailure();

            Handler handler = service.handler;
            int ordinal = mode.ordinal();

            // Message what 3, arg1 the command ordinal, obj the failure. Nothing is sent when the
            // client has no Handler.
            if (handler != null) {
                handler.obtainMessage(3, ordinal,
                        0, throwable).sendToTarget();
            }
        }
    }
}
