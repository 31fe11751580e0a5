/*
 * Eight-byte packet with payload type 85 that carries two big-endian 16-bit fields, first at
 * offset 4 and count at offset 6; the building constructor also sets the top bit of byte 1.
 */
package packet;

import com.dalrato.norviren.lang.InvalidPacketException;
import org.jboss.netty.buffer.ChannelBuffer;

public final class RangePacket extends Packet {
    public RangePacket() {
        super(8);

        setPayloadType((byte) 85);
        // set the marker bit
        buffer.setByte(1, (buffer.getByte(1) & ~(1 << 7)) | 0b10000000);

        setCount(1);
    }

    public RangePacket(ChannelBuffer data) throws InvalidPacketException {
        super(data, 8);
    }

    @Override
    public String toString() {
        return super.toString() + " first=" + readUint16(buffer, 4) + " count=" + readUint16(buffer, 6);
    }
}
