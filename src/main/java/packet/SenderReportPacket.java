/*
 * Report packet tagged with payload type 82; its layout and toString come from ReportPacket, the
 * same as ReceiverReportPacket.
 */
package packet;

import com.dalrato.norviren.lang.InvalidPacketException;
import org.jboss.netty.buffer.ChannelBuffer;

public final class SenderReportPacket extends ReportPacket {
    public SenderReportPacket() {
        super();

        setPayloadType((byte) 82);
    }

    public SenderReportPacket(ChannelBuffer data) throws InvalidPacketException {
        super(data);
    }
}
