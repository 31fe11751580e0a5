package com.dalrato.norviren.effects;

import android.media.AudioTrack;
import android.media.audiofx.AudioEffect;
import android.media.audiofx.Equalizer;
import android.media.session.MediaController;
import android.media.session.MediaSession;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcel;
import android.util.Pair;

import com.dalrato.norviren.CommandBridge;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Optional;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAudioEffect;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowMediaSession;

/**
 * Plays the system's part that Robolectric leaves out: the session manager passes a controller's
 * commands to the session's callback stub and the session's extras and events back to the
 * controllers' callbacks, and the audio system gives each track a session id.
 */
public final class SystemBridge {
    static Bundle extras;
    static final List<Pair<MediaController.Callback, Handler>> callbacks = new ArrayList<>();

    private SystemBridge() {
    }

    static void reset(MediaSession current) {
        CommandBridge.session = current;
        extras = null;
        callbacks.clear();
    }

    @Implements(MediaController.class)
    public static class Controller extends CommandBridge {
        @Implementation
        @Override
        protected Bundle getExtras() {
            return extras;
        }

        @Implementation
        @Override
        protected void registerCallback(MediaController.Callback callback, Handler handler) {
            super.registerCallback(callback, handler);
            callbacks.add(Pair.create(callback, handler != null ? handler : new Handler(android.os.Looper.getMainLooper())));
        }

        @Implementation
        @Override
        protected void unregisterCallback(MediaController.Callback callback) {
            super.unregisterCallback(callback);
            callbacks.removeIf(pair -> pair.first == callback);
        }
    }

    @Implements(MediaSession.class)
    public static class Session extends ShadowMediaSession {
        @Implementation
        protected void setExtras(Bundle bundle) {
            extras = bundle;
            for (Pair<MediaController.Callback, Handler> pair : new ArrayList<>(callbacks)) {
                pair.second.post(() -> pair.first.onExtrasChanged(bundle));
            }
        }

        @Implementation
        protected void sendSessionEvent(String event, Bundle bundle) {
            for (Pair<MediaController.Callback, Handler> pair : new ArrayList<>(callbacks)) {
                pair.second.post(() -> pair.first.onSessionEvent(event, bundle));
            }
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

    @Implements(AudioTrack.class)
    public static class Track extends ShadowAudioTrack {
        @Implementation
        protected int getAudioSessionId() {
            return 17;
        }
    }
}
