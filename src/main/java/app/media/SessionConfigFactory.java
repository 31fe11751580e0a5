/*
 * Builds a fresh Netty pipeline for each channel of the command client. The pipeline holds an HTTP
 * client codec, followed by the service's ResponseReader only when the service has a Handler at
 * the moment the pipeline is made.
 */
package app.media;

import org.jboss.netty.channel.ChannelPipeline;
import org.jboss.netty.channel.ChannelPipelineFactory;
import org.jboss.netty.channel.DefaultChannelPipeline;
import org.jboss.netty.handler.codec.http.HttpClientCodec;

import com.dalrato.norviren.service.DacpClient;

public final class SessionConfigFactory implements ChannelPipelineFactory {

    public final DacpClient service;

    public SessionConfigFactory(DacpClient service) {
        this.service = service;
    }

    @Override
    public final ChannelPipeline getPipeline() {
        DacpClient service = this.service;
        ChannelPipeline pipeline = new DefaultChannelPipeline();
        // The codec goes first so that the reader added after it receives decoded HTTP responses
        // rather than raw bytes.
        pipeline.addLast("codec", new HttpClientCodec());
        if (service.handler != null) {
            pipeline.addLast("responseHandler", service.new ResponseReader());
        }
        return pipeline;
    }
}
