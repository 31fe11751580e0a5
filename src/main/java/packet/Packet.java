/*
 * Base of the packet family over a Netty ChannelBuffer. parse reads the payload type from byte 1
 * and hands the buffer to the matching subclass constructor. Subclasses use the big-endian helpers
 * to read and write header fields at fixed offsets.
 */
package packet;

import com.dalrato.norviren.lang.InvalidPacketException;
import org.jboss.netty.buffer.ChannelBuffer;
import protocol.PacketBase;

public abstract class Packet extends PacketBase {
    public Packet(int length) {
        super(length);
        // version field (top two bits) = 2
        buffer.setByte(0, (buffer.getByte(0) & ~0b11000000) | 0b10000000);
    }

    public Packet(ChannelBuffer data, int length) throws InvalidPacketException {
        super(data, length);
    }

    public static Packet parse(ChannelBuffer data) throws InvalidPacketException {
        PacketBase base = new PacketBase(data, 4);

        // The top bit of byte 1 is masked off, so a set marker bit does not change dispatch; for
        // example, byte 0xD4 gives 84 and yields a LatencyPacket.
        byte payloadType = (byte) (data.getByte(1) & ~(1 << 7));
        switch (payloadType) {
            case 85:
                return new RangePacket(data);
            case 86:
                return new RetransmitPacket(data);
            case 82:
                return new SenderReportPacket(data);
            case 83:
                return new ReceiverReportPacket(data);
            case 96:
                return new RtpPacket(data);
            case 84:
                return new LatencyPacket(data);
            default:
                throw new InvalidPacketException("Invalid PayloadType " + (data.getByte(1) & 0x7f));
        }
    }

    /**
     * Each byte is masked with 0xffL before shifting so that negative bytes do not sign-extend;
     * bytes 01 02 03 04 give 16909060.
     */
    public static long readUint32(ChannelBuffer data, int idx) {
        long val  = (data.getByte(idx    ) & 0xffL) << 24;
             val |= (data.getByte(idx + 1) & 0xffL) << 16;
             val |= (data.getByte(idx + 2) & 0xffL) <<  8;
             val |= (data.getByte(idx + 3) & 0xffL);

        return val;
    }

    public static int readUint16(ChannelBuffer data, int idx) {
        int val  = (data.getByte(idx    ) & 0xff) <<  8;
            val |= (data.getByte(idx + 1) & 0xff);

        return val;
    }

    /**
     * Only the low 32 bits of value are written, most significant byte first.
     */
    public static void writeUint32(ChannelBuffer data, int idx, long value) {
        data.setByte(idx, (int) ((value & 0xff000000L) >> 24));
        data.setByte(idx + 1, (int) ((value & 0xff0000L) >> 16));
        data.setByte(idx + 2, (int) ((value & 0xff00L) >> 8));
        data.setByte(idx + 3, (int) ((value & 0xffL)));
    }
}
