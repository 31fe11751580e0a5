package com.dalrato.norviren;

import android.content.Context;
import android.media.AudioTimestamp;
import android.media.AudioTrack;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.media.audiofx.AudioEffect;
import android.media.audiofx.Equalizer;
import android.os.Parcel;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowAudioEffect;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaCodecList;

/**
 * Plays the device's parts that Robolectric leaves out, for the start and every test (the shadows
 * are enabled in robolectric.properties, {@link #install} runs at each app launch): the media
 * session service ({@link SessionSystem}); an AudioTrack that plays in real time (a blocking write
 * returns once its data fits in the track's buffer, the head and timestamps follow the frames
 * played by now, and each track gets its own audio session); the audio effects the audio system
 * lists, each with its type's descriptor; and one AAC encoder, which copies its input.
 */
public final class DeviceHost {
    public static final String ENCODER = "device.aac.encoder";

    private DeviceHost() {
    }

    public static void install(Context context) throws Exception {
        SessionSystem.install(context);
        for (UUID type : new UUID[]{AudioEffect.EFFECT_TYPE_EQUALIZER, AudioEffect.EFFECT_TYPE_BASS_BOOST,
                AudioEffect.EFFECT_TYPE_VIRTUALIZER, AudioEffect.EFFECT_TYPE_LOUDNESS_ENHANCER, AudioEffect.EFFECT_TYPE_PRESET_REVERB}) {
            ShadowAudioEffect.addEffect(new AudioEffect.Descriptor(type.toString(), type.toString(), "Insert", type.toString(), "Device"));
        }
        MediaCodecInfo.CodecProfileLevel level = new MediaCodecInfo.CodecProfileLevel();
        level.profile = MediaCodecInfo.CodecProfileLevel.AACObjectLC;
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName(ENCODER).setIsEncoder(true)
                .setCapabilities(MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder().setIsEncoder(true)
                        .setMediaFormat(MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC, 44100, 2))
                        .setProfileLevels(new MediaCodecInfo.CodecProfileLevel[]{level})
                        .build())
                .build());
        ShadowMediaCodec.addEncoder(ENCODER, new ShadowMediaCodec.CodecConfig(8192, 8192, (in, out) -> out.put(in)));
    }

    /** A track that plays its frames in real time from play() on, waiting where no data is left. */
    @Implements(AudioTrack.class)
    public static class Track extends ShadowAudioTrack {
        static final AtomicInteger SESSIONS = new AtomicInteger(16);

        @RealObject AudioTrack real;
        final int session = SESSIONS.incrementAndGet();
        long written;
        long playedAtAnchor;
        long anchorNanos;
        boolean playing;

        /** The frames played by now; an underrun holds the head until more is written. */
        synchronized long played() {
            long now = System.nanoTime();
            if (!playing) {
                return playedAtAnchor;
            }
            long frames = playedAtAnchor + (now - anchorNanos) * real.getSampleRate() / 1_000_000_000L;
            if (frames >= written) {
                playedAtAnchor = written;
                anchorNanos = now;
                return written;
            }
            return frames;
        }

        @Override
        @Implementation
        protected int native_write_native_bytes(ByteBuffer data, int position, int size, int format, boolean blocking) {
            int result = super.native_write_native_bytes(data, position, size, format, blocking);
            synchronized (this) {
                played();
                written += result / (real.getChannelCount() * 2);
            }
            while (blocking && written - played() > real.getBufferSizeInFrames()) {
                try {
                    Thread.sleep(2);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    break;
                }
            }
            return result;
        }

        @Override
        @Implementation
        protected void play() {
            super.play();
            synchronized (this) {
                if (!playing) {
                    anchorNanos = System.nanoTime();
                    playing = true;
                }
            }
        }

        @Override
        @Implementation
        protected int getPlaybackHeadPosition() {
            return (int) played();
        }

        @Implementation
        protected boolean getTimestamp(AudioTimestamp timestamp) {
            timestamp.framePosition = played();
            timestamp.nanoTime = System.nanoTime();
            return true;
        }

        @Implementation
        protected int getAudioSessionId() {
            return session;
        }
    }

    /** Hands a new effect the descriptor of its type, as the effect framework does. */
    @Implements(AudioEffect.class)
    public static class Effect extends ShadowAudioEffect {
        @Implementation(minSdk = 34)
        protected int native_setup(Object self, String type, String uuid, int priority, int session, int deviceType,
                String deviceAddress, int[] id, Object[] desc, Parcel attribution, boolean probe) {
            native_setup(self, type, uuid, priority, session, id, desc, (String) null);
            for (AudioEffect.Descriptor descriptor : AudioEffect.queryEffects()) {
                if (descriptor.type.toString().equals(type)) {
                    desc[0] = descriptor;
                }
            }
            return 0;
        }
    }

    /** The same for an equalizer: five bands of -15 to 15 dB around 60 Hz to 14 kHz, no presets. */
    @Implements(Equalizer.class)
    public static class EqualizerEffect extends Effect {
        static final int[] CENTERS = {60000, 230000, 910000, 3600000, 14000000};

        @Override
        protected Optional<ByteBuffer> getDefaultParameter(ByteBuffer parameter) {
            ByteBuffer in = parameter.duplicate().order(ByteOrder.nativeOrder());
            ByteBuffer out = ByteBuffer.allocate(8).order(ByteOrder.nativeOrder());
            int id = in.getInt(0);
            int argument = in.remaining() >= 8 ? in.getInt(4) : 0;
            switch (id) {
                case 0: out.putShort((short) CENTERS.length); break;
                case 1: out.putShort((short) -1500).putShort((short) 1500); break;
                case 2: out.putShort((short) 0); break;
                case 3: out.putInt(CENTERS[argument]); break;
                case 4: out.putInt(argument == 0 ? 0 : (CENTERS[argument - 1] + CENTERS[argument]) / 2)
                        .putInt(argument == CENTERS.length - 1 ? 20000000 : (CENTERS[argument] + CENTERS[argument + 1]) / 2); break;
                case 5: {
                    short band = 0;
                    for (short index = 0; index < CENTERS.length; index++) {
                        if (Math.abs(CENTERS[index] - argument) < Math.abs(CENTERS[band] - argument)) {
                            band = index;
                        }
                    }
                    out.putShort(band);
                    break;
                }
                case 6: out.putShort((short) -1); break;
                case 7: out.putShort((short) 0); break;
                default: return Optional.empty();
            }
            out.flip();
            return Optional.of(out);
        }
    }
}
