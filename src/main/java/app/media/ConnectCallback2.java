/*
 * Completes a connect attempt for one remote command. On success it builds an HTTP GET for the
 * command and tags it with the server's Active-Remote value. It then stores the command and extra
 * object on the channel and writes the request, handing write failures to ConnectFailureCallback.
 * On failure it posts the connect cause to the service's Handler, if the service has one.
 */
package app.media;

import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Pair;

import org.jboss.netty.channel.Channel;
import org.jboss.netty.channel.ChannelFuture;
import org.jboss.netty.channel.ChannelFutureListener;
import org.jboss.netty.handler.codec.http.DefaultHttpRequest;
import org.jboss.netty.handler.codec.http.HttpMethod;
import org.jboss.netty.handler.codec.http.HttpRequest;
import org.jboss.netty.handler.codec.http.HttpVersion;

import com.dalrato.norviren.service.DacpClient;

import java.net.InetSocketAddress;

public final class ConnectCallback2 implements ChannelFutureListener {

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
    public final void operationComplete(ChannelFuture result) {
        DacpClient service = this.service;
        if (result.isSuccess())
        {
            Channel param = result.getChannel();
            InetSocketAddress address = (InetSocketAddress) param.getRemoteAddress();

            Uri.Builder builder = new Uri.Builder().scheme("http")
                    .encodedAuthority(address.getHostString() + ':' + address.getPort())
                    .appendPath("ctrl-int")
                    .appendPath("1")
                    .appendPath(mode.commandName);
            // Entries are joined as given with '&' and set as the encoded query, so each must
            // already be percent-encoded; {"a=1","b=2"} yields ?a=1&b=2. An empty array sets no
            // query, so no bare '?' is emitted.
            if (queryParams.length > 0) {
                builder.encodedQuery(TextUtils.join("&", queryParams));
            }

            HttpRequest request = new DefaultHttpRequest(HttpVersion.HTTP_1_1, HttpMethod.GET,
                    builder.build().toString());

            request.headers().set("Active-Remote", handler.activeRemote);

            // Pairs the command with its extra value on this channel, so code that later holds the
            // channel can tell which request it carries.
            param.setAttachment(Pair.create(mode, extra));

            param.write(request).addListener(new ConnectFailureCallback(service, mode));
        }
        else {
            Throwable throwable = result.getCause();

            // Inside this branch the local Handler shadows the ServerIdentifier field also named
            // handler. The message has what 3, arg1 the command's ordinal, arg2 0 and obj the
            // connect cause; nothing is sent when the service has no Handler.
            Handler handler = service.handler;
            int ordinal = mode.ordinal();

            if (handler != null) {
                handler.obtainMessage(3, ordinal,
                        0, throwable).sendToTarget();
            }
        }
    }
}
