package app.norviren.stream;

import android.text.TextUtils;

import java.net.ProtocolException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;

import o9.d0_2;
import o9.l_2;
import o9.r0_2;
import o9.y0_2;

import org.jboss.netty.handler.codec.frame.TooLongFrameException;

import rtsp.RaopMethods;

import u9.q_2;

/**
 * Answers requests whose method equals x9.b.a itself, with a Public header. All other requests
 * continue down the chain.
 */
public final class OptionsHandler extends y0_2
{
    /**
     * Built once when the class loads. The order here is the order advertised.
     */
    public static final String supportedMethods = TextUtils.join(", ", new
            String[]{
            RaopMethods.ANNOUNCE.k, RaopMethods.SETUP.k, RaopMethods.RECORD.k, RaopMethods.FLUSH.k, x9.b
            .d.k, RaopMethods.POST.k, RaopMethods.GET_PARAMETER.k, RaopMethods.SET_PARAMETER.k});

    @Override
    public void o(l_2 ctx, r0_2 e)
            throws ProtocolException, InvalidKeyException, NoSuchAlgorithmException,
            InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException,
            TooLongFrameException
    {
        q_2 request = (q_2) e.e();

        if(x9.b.a.equals(request.f()))
        {
            u9.d_2 response = new u9.f_2(x9.f_2.a, x9.e_2.a);

            // The response is written straight to the channel and this event is not passed on.
            response.a.i(supportedMethods, "Public");
            ((d0_2.a_2)ctx).this$0.a.q0(response);
        }
        else
        {
            super.o(ctx, e);
        }
    }
}
