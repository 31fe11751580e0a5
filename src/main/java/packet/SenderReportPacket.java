package packet;

import com.dalrato.norviren.lang.InvalidPacketException;
import binary.BinaryReader;

public final class SenderReportPacket extends ReportPacket {
    public SenderReportPacket() {
        super();

        // Type 82 is what Packet.parse maps to SenderReportPacket.
        setPayloadType((byte) 82);
    }

    public SenderReportPacket(BinaryReader data) throws InvalidPacketException {
        super(data);
    }
}
