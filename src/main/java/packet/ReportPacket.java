/*
 * Shared 32-byte layout for the sender and receiver report packets: a header followed by three
 * 8-byte time slots at offsets 8, 16 and 24.
 */
package packet;

import com.dalrato.norviren.lang.InvalidPacketException;
import org.jboss.netty.buffer.ChannelBuffer;

public abstract class ReportPacket extends Packet {
    public ReportPacket() {
        super(32);

        // Sets the top bit of byte 1, which parse masks off, so the report type is still found.
        buffer.setByte(1, (buffer.getByte(1) & ~(1 << 7)) | 0b10000000);
        setCount(7);
    }

    public ReportPacket(ChannelBuffer data) throws InvalidPacketException {
        super(data, 32);
    }

    @Override
    public String toString() {
        // each slot holds 32-bit seconds followed by a 32-bit binary fraction
        ChannelBuffer refstime_slot = buffer.slice(8, 8);
        // The fraction word is divided by 2^32; seconds 5 with fraction 0x40000000 gives 5.25.
        double refstime = readUint32(refstime_slot, 0) + ((double) readUint32(refstime_slot, 4) / 0x100000000L);

        ChannelBuffer recvtime_slot = buffer.slice(16, 8);
        double recvtime = readUint32(recvtime_slot, 0) + ((double) readUint32(recvtime_slot, 4) / 0x100000000L);

        ChannelBuffer sendtime_slot = buffer.slice(24, 8);
        double sendtime = readUint32(sendtime_slot, 0) + ((double) readUint32(sendtime_slot, 4) / 0x100000000L);

        return super.toString() +
               " ref=" + refstime +
               " recv=" + recvtime +
               " send=" + sendtime;
    }
}
