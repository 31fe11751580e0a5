/*
 * Answers RTSP OPTIONS requests itself with a 200 OK whose Public header lists the supported
 * methods, and hands every other request to the next upstream handler. An OPTIONS request is
 * consumed here, so later upstream handlers never see it.
 */
package app.norviren.stream;

import android.text.TextUtils;

import java.net.ProtocolException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;

import org.jboss.netty.channel.ChannelHandlerContext;
import org.jboss.netty.channel.MessageEvent;
import org.jboss.netty.channel.SimpleChannelUpstreamHandler;

import org.jboss.netty.handler.codec.frame.TooLongFrameException;

import rtsp.RaopMethods;

import org.jboss.netty.handler.codec.http.DefaultHttpResponse;
import org.jboss.netty.handler.codec.http.HttpRequest;
import org.jboss.netty.handler.codec.http.HttpResponse;
import org.jboss.netty.handler.codec.rtsp.RtspMethods;
import org.jboss.netty.handler.codec.rtsp.RtspResponseStatuses;
import org.jboss.netty.handler.codec.rtsp.RtspVersions;

public final class OptionsHandler extends SimpleChannelUpstreamHandler
{
    /**
     * Built once when the class loads by joining eight method names with ", "; OPTIONS itself is
     * not in the list.
     */
    public static final String supportedMethods = TextUtils.join(", ", new
            String[]{
            RaopMethods.ANNOUNCE.getName(), RaopMethods.SETUP.getName(), RaopMethods.RECORD.getName(), RaopMethods.FLUSH.getName(), RtspMethods
            .TEARDOWN.getName(), RaopMethods.POST.getName(), RaopMethods.GET_PARAMETER.getName(), RaopMethods.SET_PARAMETER.getName()});

    @Override
    public void messageReceived(ChannelHandlerContext ctx, MessageEvent e)
            throws ProtocolException, InvalidKeyException, NoSuchAlgorithmException,
            InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException,
            TooLongFrameException, Exception
    {
        // Expects each upstream message to be a decoded HttpRequest already; any other type fails
        // this cast.
        HttpRequest request = (HttpRequest) e.getMessage();

        if(RtspMethods.OPTIONS.equals(request.getMethod()))
        {
            HttpResponse response = new DefaultHttpResponse(RtspVersions.RTSP_1_0, RtspResponseStatuses.OK);

            response.headers().set("Public", supportedMethods);
            // Written on the channel rather than through ctx, so in Netty 3 the response starts at
            // the tail of the pipeline and passes every downstream handler on its way out.
            ctx.getChannel().write(response);
        }
        else
        {
            super.messageReceived(ctx, e);
        }
    }
}
