/*
 * Builds a fresh pipeline per channel from handler instances held by one AudioOutput, so all
 * pipelines it creates share those same handler objects and their state. Upstream messages pass
 * the handlers in the order added: execution, logging, decoding and encoding first, then either
 * one routing handler or the audio chain, chosen by mode.
 */
package app.norviren.stream;

import gate.ResourceGate;

import org.jboss.netty.channel.ChannelPipeline;
import org.jboss.netty.channel.ChannelPipelineFactory;
import org.jboss.netty.channel.Channels;

public final class PipelineBuilder implements ChannelPipelineFactory
{
    public final AudioOutput session;
    public final int mode;

    public PipelineBuilder(AudioOutput session, int mode)
    {
        this.session = session;
        this.mode = mode;
    }

    @Override
    public ChannelPipeline getPipeline()
    {
        ChannelPipeline pipeline = Channels.pipeline();
        pipeline.addLast("executionHandler", session.executionHandler);
        pipeline.addLast("exceptionLogging", session.exceptionLoggingHandler);
        pipeline.addLast("decoder", session.packetDecoder);
        pipeline.addLast("encoder", session.packetEncoder);
        // mode holds an enum value; only the first one builds the audio output chain
        if(ResourceGate.ordinal(mode) != 0)
        {
            pipeline.addLast("inputToAudioRouter", session.inputToAudioRouter);
        }
        else
        {
            pipeline.addLast("audioToOutputRouter", session.audioToOutputRouter);
            pipeline.addLast("timing", session.timingHandler);
            pipeline.addLast("resendRequester", session.resendRequester);
            // The decrypt and audio decode stages are optional; when either is null it is left
            // out, and packets reach audioEnqueue without that step.
            AesDecryptor decryptor = session.decryptHandler;
            if(decryptor != null)
            {
                pipeline.addLast("decrypt", decryptor);
            }
            AudioOutputConfig audioDecoder = session.audioDecodeHandler;
            if(audioDecoder != null)
            {
                pipeline.addLast("audioDecode", audioDecoder);
            }
            pipeline.addLast("audioEnqueue", session.audioEnqueueHandler);
        }
        return pipeline;
    }
}
