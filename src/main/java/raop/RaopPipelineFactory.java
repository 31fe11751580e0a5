/*
 * Builds a fresh pipeline for each accepted RTSP connection. The decoder, encoder, CSeq, OPTIONS
 * and audio handlers are created anew each time, while the one client tracker and the one
 * execution handler passed in are added to every pipeline. One NioDatagramChannelFactory, made
 * once from the executor, is handed to every connection's audio handler for its UDP channels.
 */
package raop;

import java.util.concurrent.ExecutorService;

import app.norviren.stream.CSeqHandler;
import app.norviren.stream.OptionsHandler;

import org.jboss.netty.channel.ChannelHandler;
import org.jboss.netty.channel.ChannelPipeline;
import org.jboss.netty.channel.ChannelPipelineFactory;
import org.jboss.netty.channel.Channels;
import org.jboss.netty.channel.socket.DatagramChannelFactory;
import org.jboss.netty.channel.socket.nio.NioDatagramChannelFactory;
import org.jboss.netty.handler.codec.rtsp.RtspRequestDecoder;
import org.jboss.netty.handler.codec.rtsp.RtspResponseEncoder;

import playback.PlaybackListener;

/**
 * The pipeline of each RTSP connection: the server's client tracker, the RTSP codec, the shared
 * execution handler, CSeq and OPTIONS handling, then a RaopAudioHandler of its own.
 */
public final class RaopPipelineFactory implements ChannelPipelineFactory {
    public final ExecutorService executor;
    public final PlaybackListener listener;
    public final byte[] hardwareAddress;
    public final ChannelHandler executionHandler;
    public final ChannelHandler clientTracker;
    public final int framesPerBuffer;
    public final DatagramChannelFactory datagramFactory;

    public RaopPipelineFactory(ExecutorService executor, PlaybackListener listener, byte[] hardwareAddress,
                               ChannelHandler executionHandler, ChannelHandler clientTracker, int framesPerBuffer) {
        this.executor = executor;
        this.listener = listener;
        this.hardwareAddress = hardwareAddress;
        this.executionHandler = executionHandler;
        this.clientTracker = clientTracker;
        this.framesPerBuffer = framesPerBuffer;
        // Made once here and shared by every connection's audio handler.
        this.datagramFactory = new NioDatagramChannelFactory(executor);
    }

    @Override
    public ChannelPipeline getPipeline() {
        ChannelPipeline pipeline = Channels.pipeline();
        // First in line, so the tracker sees the channel before any decoding.
        pipeline.addLast("clientTracker", clientTracker);
        pipeline.addLast("decoder", new RtspRequestDecoder());
        pipeline.addLast("encoder", new RtspResponseEncoder());
        // Sits after the codec, so the handlers below it receive decoded requests.
        pipeline.addLast("executionHandler", executionHandler);
        pipeline.addLast("cseq", new CSeqHandler());
        pipeline.addLast("options", new OptionsHandler());
        // Each connection gets its own audio handler, and so its own output and volume.
        pipeline.addLast("audio", new RaopAudioHandler(listener, datagramFactory, executionHandler, framesPerBuffer));
        return pipeline;
    }
}
