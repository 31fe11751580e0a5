/*
 * Sets up one session's audio, control and timing UDP channels, the handler objects their
 * pipelines use, and the sink that plays the audio. open binds the three channels through bind,
 * each with its own mode. start launches the sink's writer thread and the timing client's writer.
 * close shuts the channels, then stops or releases the sink. Data crosses between channels through
 * the volatile channel fields: InputToAudioRouter sends inbound messages to audioChannel, and
 * AudioToOutputRouter sends outgoing RangePacket and SenderReportPacket writes out through
 * controlChannel and timingChannel.
 */
package app.norviren.stream;

import java.net.InetSocketAddress;
import java.util.logging.Level;
import java.util.logging.Logger;

import app.audio.AudioTrackSink;

import org.jboss.netty.bootstrap.ConnectionlessBootstrap;
import org.jboss.netty.channel.Channel;
import org.jboss.netty.channel.ChannelHandler;
import org.jboss.netty.channel.ChannelHandlerContext;
import org.jboss.netty.channel.Channels;
import org.jboss.netty.channel.ExceptionEvent;
import org.jboss.netty.channel.FixedReceiveBufferSizePredictorFactory;
import org.jboss.netty.channel.MessageEvent;
import org.jboss.netty.channel.SimpleChannelDownstreamHandler;
import org.jboss.netty.channel.SimpleChannelUpstreamHandler;
import org.jboss.netty.channel.socket.DatagramChannelFactory;
import org.jboss.netty.handler.codec.oneone.OneToOneEncoder;

import packet.RangePacket;
import packet.SenderReportPacket;

import playback.PlaybackListener;

import protocol.PacketBase;

/**
 * One streaming session: the handlers that PipelineBuilder chains on its three UDP channels
 * (audio, control and timing), and the sink that plays the decoded audio. Packets that arrive on
 * the control and timing channels are routed into the audio channel's pipeline; resend requests
 * and timing requests written there leave through the control and timing channels.
 */
public final class AudioOutput {
    /**
     * Modes that bind passes to PipelineBuilder with each channel: open binds audio as 1, control
     * as 2 and timing as 3.
     */
    public static final int CHANNEL_AUDIO = 1, CHANNEL_CONTROL = 2, CHANNEL_TIMING = 3;
    public static final Logger LOG = Logger.getLogger(AudioOutput.class.getName());

    public final ChannelHandler executionHandler;
    /**
     * Each handler field is final and created once per AudioOutput, so every pipeline that takes
     * one of these fields shares that single instance.
     */
    public final ChannelHandler exceptionLoggingHandler = new ExceptionLoggingHandler();
    public final ChannelHandler packetDecoder = new PacketParser();
    public final ChannelHandler packetEncoder = new PacketEncoder();
    public final ChannelHandler inputToAudioRouter = new InputToAudioRouter();
    public final ChannelHandler audioToOutputRouter = new AudioToOutputRouter();
    public final TimingClient timingHandler;
    public final TimingSync resendRequester;
    public final AesDecryptor decryptHandler;
    /**
     * The config object serves twice: as this decoding stage and as the source the sink is built
     * from below.
     */
    public final AudioOutputConfig audioDecodeHandler;
    public final ChannelHandler audioEnqueueHandler = new AudioEnqueueHandler();
    public final AudioTrackSink sink;

    /**
     * These are null until open binds them. They are volatile because the routers read them on
     * channel I/O threads while open assigns them on the caller's thread.
     */
    public volatile Channel audioChannel, controlChannel, timingChannel;
    public boolean started;

    public AudioOutput(ChannelHandler executionHandler, AudioOutputConfig config, AesDecryptor decryptor, PlaybackListener listener) {
        this.executionHandler = executionHandler;
        this.audioDecodeHandler = config;
        this.decryptHandler = decryptor;
        this.sink = new AudioTrackSink(config, listener, 2);
        this.timingHandler = new TimingClient(sink, listener);
        this.resendRequester = new TimingSync(config, sink);
    }

    public void setVolume(float volume) {
        synchronized (sink) {
            // Clamps the volume into the sink's range, so for example any value above maxVolume is
            // stored as maxVolume; the write is made while holding the sink's monitor.
            sink.volume = Math.max(AudioTrackSink.minVolume, Math.min(AudioTrackSink.maxVolume, volume));
        }
    }

    /**
     * Binds the three UDP channels on the local host (any free port) and connects the control and
     * timing channels to the sender's ports.
     */
    public void open(DatagramChannelFactory factory, InetSocketAddress local, InetSocketAddress remote, int controlPort, int timingPort) {
        // The audio channel gets no remote address, so it stays unconnected and accepts datagrams
        // from any sender.
        audioChannel = bind(factory, local, null, CHANNEL_AUDIO);
        controlChannel = bind(factory, local, new InetSocketAddress(remote.getAddress(), controlPort), CHANNEL_CONTROL);
        timingChannel = bind(factory, local, new InetSocketAddress(remote.getAddress(), timingPort), CHANNEL_TIMING);
    }

    public Channel bind(DatagramChannelFactory factory, InetSocketAddress local, InetSocketAddress remote, int mode) {
        ConnectionlessBootstrap bootstrap = new ConnectionlessBootstrap(factory);
        bootstrap.setPipelineFactory(new PipelineBuilder(this, mode));
        bootstrap.setOption("receiveBufferSize", 1 << 20);
        // The default predictor reads at most 768 bytes of a datagram; an audio packet is larger.
        bootstrap.setOption("receiveBufferSizePredictorFactory", new FixedReceiveBufferSizePredictorFactory(8192));
        // Port 0 lets the system pick a free port; getPort reads the chosen port back.
        Channel channel = bootstrap.bind(new InetSocketAddress(local.getAddress(), 0));
        // Only a positive remote port connects the channel. A connected channel takes datagrams
        // only from that peer and can be written without an address, as the routers'
        // channel.write(message) calls do.
        if (remote != null && remote.getPort() > 0) {
            channel.connect(remote).awaitUninterruptibly();
        }
        return channel;
    }

    public static int getPort(Channel channel) {
        return channel == null ? 0 : ((InetSocketAddress) channel.getLocalAddress()).getPort();
    }

    /**
     * Starts playback and the timing requests; later calls do nothing.
     */
    public synchronized void start() {
        if (started) {
            return;
        }
        // The flag is set before the thread starts: a Thread can be started only once, so a second
        // call must not reach writerThread.start().
        started = true;
        sink.writerThread.start();
        timingHandler.startWriter();
    }

    public void flush(long position) {
        sink.flush(true, position);
    }

    public synchronized void close() {
        // Closes audio, then control, then timing, waiting on each; channels that were never bound
        // are null and skipped.
        for (Channel channel : new Channel[]{audioChannel, controlChannel, timingChannel}) {
            if (channel != null) {
                channel.close().awaitUninterruptibly();
            }
        }
        // Without start there is no writer thread to interrupt, so the audio track is released
        // here directly.
        if (started) {
            sink.writerThread.interrupt();
        } else {
            sink.audioTrack.release();
        }
    }

    public static final class ExceptionLoggingHandler extends SimpleChannelUpstreamHandler {
        @Override
        public void exceptionCaught(ChannelHandlerContext ctx, ExceptionEvent e) {
            LOG.log(Level.WARNING, "RTP pipeline " + ctx.getChannel(), e.getCause());
        }
    }

    public static final class PacketEncoder extends OneToOneEncoder {
        @Override
        public Object encode(ChannelHandlerContext ctx, Channel channel, Object message) {
            // A PacketBase is sent as its buffer; any other message passes through unchanged.
            return message instanceof PacketBase ? ((PacketBase) message).buffer : message;
        }
    }

    public final class InputToAudioRouter extends SimpleChannelUpstreamHandler {
        @Override
        public void messageReceived(ChannelHandlerContext ctx, MessageEvent e) {
            // The field is read once so the open check and the fire use the same channel; with no
            // open audio channel the message is dropped. Otherwise it enters the audio pipeline at
            // its head with the original sender address and goes no further along this channel.
            Channel channel = audioChannel;
            if (channel != null && channel.isOpen()) {
                Channels.fireMessageReceived(channel, e.getMessage(), e.getRemoteAddress());
            }
        }
    }

    public final class AudioToOutputRouter extends SimpleChannelDownstreamHandler {
        @Override
        public void writeRequested(ChannelHandlerContext ctx, MessageEvent e) throws Exception {
            Object message = e.getMessage();
            // RangePacket goes out on control and SenderReportPacket on timing; anything else
            // continues down this channel. A redirected packet is dropped when its channel is
            // closed or not writable.
            Channel channel = message instanceof RangePacket ? controlChannel
                    : message instanceof SenderReportPacket ? timingChannel : null;
            if (channel == null) {
                super.writeRequested(ctx, e);
            } else if (channel.isOpen() && channel.isWritable()) {
                channel.write(message);
            }
        }
    }

    public final class AudioEnqueueHandler extends SimpleChannelUpstreamHandler {
        @Override
        public void messageReceived(ChannelHandlerContext ctx, MessageEvent e) throws Exception {
            Object message = e.getMessage();
            if (message instanceof AudioOutputConfig.DecodedAudio) {
                AudioOutputConfig.DecodedAudio audio = (AudioOutputConfig.DecodedAudio) message;
                // Decoded packets end here in the sink, keyed by their RTP timestamp; other
                // messages go on upstream.
                sink.write(audio.timestamp, audio.samples);
            } else {
                super.messageReceived(ctx, e);
            }
        }
    }
}
