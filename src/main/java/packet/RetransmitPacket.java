/*
 * Packet with payload type 86 and a 16-byte header: 16-bit fields at offsets 4 and 6, a 32-bit
 * timestamp at 8 and a 32-bit value at 12, followed by the payload.
 */
package packet;

import com.dalrato.norviren.lang.InvalidPacketException;
import org.jboss.netty.buffer.ChannelBuffer;

public final class RetransmitPacket extends TimedPacket {
    public RetransmitPacket(int length) {
        // length counts only payload bytes and the header is added here, so length 100 gives a
        // 116-byte packet.
        super(length + 16);

        setPayloadType((byte) 86);
    }

    public RetransmitPacket(ChannelBuffer data) throws InvalidPacketException {
        super(data, 16);
    }

    @Override
    public ChannelBuffer getPayload() {
        return buffer.slice(16, Math.max(0, buffer.capacity() - 16));
    }

    @Override
    public long getTimestamp() {
        return readUint32(buffer, 8);
    }

    @Override
    public String toString() {
        return super.toString() +
               " ?=" + readUint16(buffer, 4) +
               " orig_seq=" + readUint16(buffer, 6) +
               " ts=" + getTimestamp() +
               " ssrc=" + readUint32(buffer, 12) +
               " <" + getPayload().capacity() + " bytes payload>";
    }
}
