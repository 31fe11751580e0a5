package packet;

import com.dalrato.norviren.lang.InvalidPacketException;
import binary.BinaryReader;

/**
 * Packets carrying a payload after a fixed header, plus a 32-bit timestamp. Subclasses set the
 * header size and timestamp offset.
 */
public abstract class TimedPacket extends Packet {
    public TimedPacket(int length) {
        super(length);
    }

    public TimedPacket(BinaryReader data, int length) throws InvalidPacketException {
        super(data, length);
    }

    public abstract BinaryReader getPayload();

    public abstract long getTimestamp();
}
