/*
 * Turns raw ChannelBuffers into parsed Packet objects for later handlers; other message types pass
 * through unchanged.
 */
package app.norviren.stream;

import com.dalrato.norviren.lang.InvalidPacketException;

import org.jboss.netty.buffer.ChannelBuffer;
import org.jboss.netty.channel.Channel;
import org.jboss.netty.channel.ChannelHandlerContext;
import org.jboss.netty.handler.codec.oneone.OneToOneDecoder;
import packet.Packet;

public final class PacketParser extends OneToOneDecoder
{
    @Override
    public Object decode(ChannelHandlerContext ctx, Channel channel, Object message)
    {
        if(message instanceof ChannelBuffer)
        {
            // A buffer that fails to parse goes on as the raw buffer instead of being dropped.
            try
            {
                message = Packet.parse((ChannelBuffer) message);
            }
            catch(InvalidPacketException ignored)
            {
            }
        }
        return message;
    }
}
