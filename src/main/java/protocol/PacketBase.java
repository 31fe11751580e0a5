/*
 * Reads and writes RTP header fields in place over a ChannelBuffer, so a subclass views its bytes
 * without copying; the length constructor makes a packet whose writer index already covers every
 * byte.
 */
package protocol;

import com.dalrato.norviren.lang.InvalidPacketException;

import org.jboss.netty.buffer.ChannelBuffer;
import org.jboss.netty.buffer.ChannelBuffers;

/**
 * An RTP-style packet over a ChannelBuffer: byte 1 holds the marker bit and the payload type,
 * bytes 2-3 the sequence number (the control packets use it as a count).
 */
public class PacketBase {
    public final ChannelBuffer buffer;

    public PacketBase(int length) {
        buffer = ChannelBuffers.buffer(length);
        buffer.writerIndex(length);
    }

    public PacketBase(ChannelBuffer data, int minLength) throws InvalidPacketException {
        if (data.capacity() < minLength) {
            throw new InvalidPacketException("Packet of " + data.capacity() + " bytes is shorter than " + minLength);
        }
        buffer = data;
    }

    public byte getPayloadType() {
        return (byte) (buffer.getByte(1) & 0x7f);
    }

    public void setPayloadType(byte payloadType) {
        // Keeps the marker bit (0x80) and replaces the low seven bits, e.g. byte 0x85 with type
        // 0x60 becomes 0xE0.
        buffer.setByte(1, (buffer.getByte(1) & 0x80) | (payloadType & 0x7f));
    }

    public int getSequence() {
        // Big-endian unsigned 16 bits: bytes 0x01, 0x02 give 258.
        return ((buffer.getByte(2) & 0xff) << 8) | (buffer.getByte(3) & 0xff);
    }

    public void setSequence(int sequence) {
        // Only the low 16 bits are stored, so 65536 is written as 0.
        buffer.setByte(2, (sequence >> 8) & 0xff);
        buffer.setByte(3, sequence & 0xff);
    }

    public void setCount(int count) {
        setSequence(count);
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "(" + getPayloadType() + ") seq=" + getSequence()
                + ((buffer.getByte(1) & 0x80) != 0 ? " marker" : "");
    }
}
