/*
 * Closes the future's channel once the operation finishes, whether it succeeded, failed or was
 * cancelled.
 */
package app.norviren.stream;

import org.jboss.netty.channel.ChannelFuture;
import org.jboss.netty.channel.ChannelFutureListener;

public final class StreamCloser implements ChannelFutureListener
{
    @Override
    public void operationComplete(ChannelFuture reader)
    {
        reader.getChannel().close();
    }
}
