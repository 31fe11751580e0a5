package app.norviren.stream;

import com.dalrato.norviren.lang.InvalidPacketException;

import n9.d_2;
import packet.Packet;

public final class PacketParser extends v9.a_2
{
    /**
     * A buffer that fails to parse is passed on unchanged, as is anything that is not a buffer.
     */
    @Override
    public Object a(Object message)
    {
        if(message instanceof d_2)
        {
            try
            {
                message = Packet.parse((d_2) message);
            }
            catch(InvalidPacketException ignored)
            {
            }
        }
        return message;
    }
}
