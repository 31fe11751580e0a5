/*
 * Fixed 20-byte packet with payload type 84; toString reads a 32-bit value at offset 4, an 8-byte
 * seconds-plus-fraction time at offset 8 and another 32-bit value at offset 16.
 */
package packet;

import com.dalrato.norviren.lang.InvalidPacketException;
import org.jboss.netty.buffer.ChannelBuffer;

public final class LatencyPacket extends Packet {
    public LatencyPacket(ChannelBuffer data) throws InvalidPacketException {
        super(data, 20);
    }

    @Override
    public String toString() {
        long ts_lat = readUint32(buffer, 4);
        long ts = readUint32(buffer, 16);

        ChannelBuffer time_slot = buffer.slice(8, 8);
        double time = readUint32(time_slot, 0) + ((double) readUint32(time_slot, 4) / 0x100000000L);

        return super.toString() +
               " ts=" + ts +
               " time=" + time +
               " ts-lat=" + ts_lat;
    }
}
