package app.norviren.stream;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import app.audio.AudioSource;

import org.jboss.netty.buffer.ChannelBuffer;
import org.jboss.netty.channel.Channel;
import org.jboss.netty.channel.ChannelHandlerContext;
import org.jboss.netty.handler.codec.oneone.OneToOneDecoder;

import packet.TimedPacket;

/**
 * The "audioDecode" stage: turns the payload of each audio packet into 16-bit stereo samples in
 * native byte order, from big-endian PCM (L16) or from ALAC when a decoder is given.
 * framesPerBuffer is the sink's chunk: the device's buffer size, in whole multiples, large enough
 * for one packet.
 */
public final class AudioOutputConfig extends OneToOneDecoder implements AudioSource {
    public static final int BYTES_PER_FRAME = 4;

    public final long framesPerPacket;
    public final int framesPerBuffer;
    public final AlacDecoder alacDecoder;

    /**
     * A decoded packet: its RTP timestamp and its samples.
     */
    public static final class DecodedAudio {
        public final long timestamp;
        public final ByteBuffer samples;

        public DecodedAudio(long timestamp, ByteBuffer samples) {
            this.timestamp = timestamp;
            this.samples = samples;
        }
    }

    public AudioOutputConfig(long framesPerPacket, int deviceFramesPerBuffer, AlacDecoder alacDecoder) {
        this.framesPerPacket = framesPerPacket;
        int device = Math.max(1, deviceFramesPerBuffer);
        this.framesPerBuffer = (int) (((framesPerPacket + device - 1) / device) * device);
        this.alacDecoder = alacDecoder;
    }

    @Override
    public Object decode(ChannelHandlerContext ctx, Channel channel, Object message) {
        if (!(message instanceof TimedPacket)) {
            return message;
        }
        TimedPacket packet = (TimedPacket) message;
        ChannelBuffer payload = packet.getPayload();
        ByteBuffer samples;
        if (alacDecoder == null) {
            int length = payload.capacity() - payload.capacity() % BYTES_PER_FRAME;
            samples = ByteBuffer.allocate(Math.min(length, framesPerBuffer * BYTES_PER_FRAME)).order(ByteOrder.nativeOrder());
            for (int index = 0; samples.hasRemaining(); index += 2) {
                samples.putShort(payload.getShort(index));
            }
        } else {
            byte[] bytes = new byte[payload.capacity()];
            payload.getBytes(0, bytes);
            short[] decoded = new short[alacDecoder.frameLength * 2];
            int frames = Math.min(alacDecoder.decode(bytes, bytes.length, decoded), framesPerBuffer);
            samples = ByteBuffer.allocate(frames * BYTES_PER_FRAME).order(ByteOrder.nativeOrder());
            samples.asShortBuffer().put(decoded, 0, frames * 2);
        }
        samples.rewind();
        return new DecodedAudio(packet.getTimestamp(), samples);
    }
}
