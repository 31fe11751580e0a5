/*
 * Echoes the CSeq header of the latest received request onto each outgoing response. The one
 * shared field is written on the upstream path and read on the downstream path, which can run on
 * different threads, hence the locks on this instance.
 */
package app.norviren.stream;

import java.net.ProtocolException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;

import org.jboss.netty.channel.ChannelHandlerContext;
import org.jboss.netty.channel.MessageEvent;
import org.jboss.netty.channel.SimpleChannelHandler;

import org.jboss.netty.handler.codec.http.HttpHeaders;
import org.jboss.netty.handler.codec.http.HttpRequest;
import org.jboss.netty.handler.codec.http.HttpResponse;

public final class CSeqHandler extends SimpleChannelHandler
{
    /**
     * Null until the first request arrives; while it is null, responses go out with no CSeq
     * header.
     */
    public String cseq;

    @Override
    public void writeRequested(ChannelHandlerContext ctx, MessageEvent e)
            throws InvalidKeyException, NoSuchAlgorithmException, InvalidKeySpecException,
            BadPaddingException, IllegalBlockSizeException, Exception
    {
        try
        {
            // Every message written through here must be an HttpResponse; the finally block
            // forwards it even if this cast throws.
            HttpResponse response = (HttpResponse)e.getMessage();
            synchronized(this)
            {
                if(cseq != null)
                {
                    response.headers().set("CSeq", cseq);
                }
            }
        }
        finally
        {
            super.writeRequested(ctx, e);
        }
    }

    @Override
    public void messageReceived(ChannelHandlerContext ctx, MessageEvent e)
        throws ProtocolException, Exception
    {
        try
        {
            HttpRequest request = (HttpRequest) e.getMessage();

            synchronized(this)
            {
                boolean haveCseq;

                HttpHeaders headers = request.headers();

                haveCseq = headers.contains("CSeq");

                if(!haveCseq)
                {
                    // The finally block still forwards the request upstream before this exception
                    // propagates, and the previous cseq value is kept.
                    throw new ProtocolException("No CSeq header");
                }

                cseq = headers.get("CSeq");
            }
        }
        finally
        {
            super.messageReceived(ctx, e);
        }
    }
}
