package app.media;

import app.channel.HandlerPipeline;
import app.channel.PipelineFactory;
import app.http.HttpCodecHandler;

import com.dalrato.norviren.service.DacpClient;

/**
 * Builds the handler pipeline for one connection to the client: an HTTP codec, plus a response
 * handler when there is somewhere to report.
 */
public final class SessionConfigFactory implements PipelineFactory {

    public final DacpClient service;

    public SessionConfigFactory(DacpClient service) {
        this.service = service;
    }

    @Override
    public final HandlerPipeline buildConfig() {
        DacpClient service = this.service;
        HandlerPipeline pipeline = new HandlerPipeline();
        pipeline.addHandler("codec", new HttpCodecHandler());
        // The response handler is added only when the client has a Handler to post to.
        if (service.handler != null) {
            pipeline.addHandler("responseHandler", service.new ResponseHandler());
        }
        return pipeline;
    }
}
