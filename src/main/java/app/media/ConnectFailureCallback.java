/*
 * Watches the write of a command request: when the write fails it reports the cause to the
 * service's Handler and closes the channel, while a successful write is left alone.
 */
package app.media;

import android.os.Handler;

import org.jboss.netty.channel.Channel;
import org.jboss.netty.channel.ChannelFuture;
import org.jboss.netty.channel.ChannelFutureListener;

import com.dalrato.norviren.service.DacpClient;

public final class ConnectFailureCallback implements ChannelFutureListener {

    public final DacpClient service;
    public final DacpClient.RemoteCommand mode;

    public ConnectFailureCallback(DacpClient service, DacpClient.RemoteCommand mode) {
        this.service = service;
        this.mode = mode;
    }

    @Override
    public final void operationComplete(ChannelFuture result) {
        if (! result.isSuccess()) {
            Throwable throwable = result.getCause();

            DacpClient service = this.service;
            Handler handler = service.handler;
            int ordinal = mode.ordinal();

            // Same message shape as a failed connect: what 3, arg1 the command ordinal, obj the
            // cause.
            if (handler != null) {
                handler.obtainMessage(3, ordinal,
                        0, throwable).sendToTarget();
            }

            // Closing happens even when there is no Handler, so a failed write does not leave the
            // channel open.
            Channel param = result.getChannel();
            param.close();
        }
    }
}
