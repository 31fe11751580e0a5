/*
 * Report packet tagged with payload type 83; its layout and toString come from ReportPacket, and
 * only the type differs from SenderReportPacket.
 */
package packet;

import com.dalrato.norviren.lang.InvalidPacketException;
import org.jboss.netty.buffer.ChannelBuffer;

public final class ReceiverReportPacket extends ReportPacket {
    public ReceiverReportPacket() {
        super();

        setPayloadType((byte) 83);
    }

    public ReceiverReportPacket(ChannelBuffer data) throws InvalidPacketException {
        super(data);
    }
}
