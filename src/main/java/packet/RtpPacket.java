/*
 * Packet with payload type 96 and a 12-byte header holding a 32-bit timestamp at offset 4 and a
 * 32-bit ssrc at offset 8, followed by the payload.
 */
package packet;

import com.dalrato.norviren.lang.InvalidPacketException;
import org.jboss.netty.buffer.ChannelBuffer;

public final class RtpPacket extends TimedPacket {
    public RtpPacket(int length) {
        super(length + 12);

        setPayloadType((byte) 96);
    }

    public RtpPacket(ChannelBuffer data) throws InvalidPacketException {
        super(data, 12);
    }

    @Override
    public ChannelBuffer getPayload() {
        // Everything past the 12-byte header is payload; the max keeps the slice length
        // non-negative.
        return buffer.slice(12, Math.max(0, buffer.capacity() - 12));
    }

    @Override
    public long getTimestamp() {
        return readUint32(buffer, 4);
    }

    @Override
    public String toString() {
        return super.toString() +
               " ts=" + getTimestamp() +
               " ssrc=" + readUint32(buffer, 8) +
               " <" + getPayload().capacity() + " bytes payload>";
    }
}
