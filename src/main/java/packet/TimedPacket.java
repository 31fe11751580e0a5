/*
 * Abstract type for packets that expose a timestamp and a trailing payload; RtpPacket reads its
 * timestamp at offset 4 and RetransmitPacket at offset 8.
 */
package packet;

import com.dalrato.norviren.lang.InvalidPacketException;
import org.jboss.netty.buffer.ChannelBuffer;

public abstract class TimedPacket extends Packet {
    public TimedPacket(int length) {
        super(length);
    }

    public TimedPacket(ChannelBuffer data, int length) throws InvalidPacketException {
        super(data, length);
    }

    public abstract ChannelBuffer getPayload();

    public abstract long getTimestamp();
}
