package app.norviren.stream;

import java.net.ProtocolException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;

import o9.l_2;
import o9.r0_2;
import o9.x0_2;

import u9.c_2;
import u9.q_2;
import u9.s_2;

/**
 * Copies the CSeq header of the latest request onto outgoing responses.
 */
public final class CSeqHandler extends x0_2
{
    public String cseq;

    @Override
    public void k(l_2 ctx, r0_2 e)
            throws InvalidKeyException, NoSuchAlgorithmException, InvalidKeySpecException,
            BadPaddingException, IllegalBlockSizeException
    {
        try
        {
            s_2 response = (s_2)e.e();
            synchronized(this)
            {
                // A response sent before any request has carried a CSeq goes out without one.
                if(cseq != null)
                {
                    response.c().i(cseq, "CSeq");
                }
            }
        }
        finally
        {
            super.k(ctx, e);
        }
    }

    @Override
    public void j(l_2 ctx, r0_2 e)
        throws ProtocolException
    {
        try
        {
            q_2 request = (q_2) e.e();

            synchronized(this)
            {
                boolean haveCseq;

                c_2 headers = request.c();

                haveCseq = headers.q("CSeq", true) != null;

                // A request without CSeq raises ProtocolException, but the finally block still
                // passes the event on.
                if(!haveCseq)
                {
                    throw new ProtocolException("No CSeq header");
                }

                cseq = headers.q("CSeq", false);
            }
        }
        finally
        {
            super.j(ctx, e);
        }
    }
}
