/*
 * Serves RAOP requests on one RTSP connection and owns that connection's AudioOutput. ANNOUNCE
 * parses the SDP, builds the decoder config and an optional AES decryptor, and replaces any
 * previous output; SETUP then opens its UDP channels and RECORD starts it, so the requests must
 * come in that order or SETUP and RECORD fail with METHOD_NOT_VALID. Output and volume are read
 * and replaced under the handler's lock. Parameter requests turn a volume into a gain, and
 * progress, metadata and artwork into server messages or listener events.
 */
package raop;

import android.os.SystemClock;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.PrivateKey;
import java.util.Base64;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import app.audio.AudioTrackSink;
import app.norviren.stream.AesDecryptor;
import app.norviren.stream.AlacDecoder;
import app.norviren.stream.AudioOutput;
import app.norviren.stream.AudioOutputConfig;
import app.telvinix.params.DmapTaggedParameter;
import app.telvinix.params.ImageParameter;
import app.telvinix.params.ProgressParameter;

import com.dalrato.norviren.service.RaopServer;

import org.jboss.netty.buffer.ChannelBuffers;
import org.jboss.netty.channel.Channel;
import org.jboss.netty.channel.ChannelHandler;
import org.jboss.netty.channel.ChannelHandlerContext;
import org.jboss.netty.channel.ChannelStateEvent;
import org.jboss.netty.channel.ExceptionEvent;
import org.jboss.netty.channel.MessageEvent;
import org.jboss.netty.channel.SimpleChannelUpstreamHandler;
import org.jboss.netty.channel.socket.DatagramChannelFactory;
import org.jboss.netty.handler.codec.http.DefaultHttpResponse;
import org.jboss.netty.handler.codec.http.HttpMethod;
import org.jboss.netty.handler.codec.http.HttpRequest;
import org.jboss.netty.handler.codec.http.HttpResponse;
import org.jboss.netty.handler.codec.rtsp.RtspResponseStatuses;
import org.jboss.netty.handler.codec.rtsp.RtspVersions;

import playback.PlaybackListener;

import rtsp.RaopMethods;

import sdp.SessionDescription;

/**
 * The RAOP request handler of one RTSP connection: ANNOUNCE (the SDP names the codec, 16-bit
 * PCM or ALAC, and the AES key if the stream is encrypted), SETUP (binds the audio, control and
 * timing ports), RECORD, FLUSH, TEARDOWN, SET_PARAMETER (volume, progress, metadata and artwork)
 * and GET_PARAMETER (volume). A request it cannot serve is answered with an RTSP error and the
 * connection stays open.
 */
public final class RaopAudioHandler extends SimpleChannelUpstreamHandler {
    public static final Logger LOG = Logger.getLogger(RaopAudioHandler.class.getName());

    /** Posted to the server's handler (what = type - 1): a ProgressParameter, and a client volume. */
    public static final int MSG_PROGRESS = 0x07, MSG_CLIENT_VOLUME = 0x08;

    /**
     * 44100 Hz is the only rate accepted; 352 frames per packet is used for L16 streams, whose SDP
     * carries no frame length.
     */
    public static final int SAMPLE_RATE = 44100, PCM_FRAMES_PER_PACKET = 352;
    /**
     * -30 dB maps to gain 0 and 0 dB to gain 1; -144 dB is the sender's mute value and also maps
     * to 0.
     */
    public static final float MIN_DB = -30f, MUTE_DB = -144f;

    /**
     * The RSA key that unwraps a session's {@code rsaaeskey}. None ships with the app, so an
     * encrypted session is refused unless one is set here.
     */
    public static volatile PrivateKey rsaPrivateKey;

    /**
     * Each captures the first decimal after its key; findInt and the rtptime lookups use find, so
     * the key may sit anywhere in the header.
     */
    public static final Pattern CONTROL_PORT = Pattern.compile("control_port=(\\d+)");
    public static final Pattern TIMING_PORT = Pattern.compile("timing_port=(\\d+)");
    public static final Pattern RTP_TIME = Pattern.compile("rtptime=(\\d+)");

    /**
     * Receives audio and events from the output; when it is a RaopServer, server() also reaches
     * client acceptance, focus and messaging.
     */
    public final PlaybackListener listener;
    public final DatagramChannelFactory datagramFactory;
    public final ChannelHandler executionHandler;
    public final int framesPerBuffer;

    /**
     * The current session's output: null before ANNOUNCE and after TEARDOWN or close, and replaced
     * or closed only under this handler's lock.
     */
    public AudioOutput output;
    /**
     * Last gain set, kept so an output created by a later ANNOUNCE starts at it; null until a
     * volume arrives.
     */
    public Float volume;

    public RaopAudioHandler(PlaybackListener listener, DatagramChannelFactory datagramFactory, ChannelHandler executionHandler, int framesPerBuffer) {
        this.listener = listener;
        this.datagramFactory = datagramFactory;
        this.executionHandler = executionHandler;
        this.framesPerBuffer = framesPerBuffer;
    }

    /** Thrown for a request this handler cannot serve; its status is the RTSP answer. */
    public static final class RequestException extends Exception {
        public final org.jboss.netty.handler.codec.http.HttpResponseStatus status;

        public RequestException(org.jboss.netty.handler.codec.http.HttpResponseStatus status, String message) {
            super(message);
            this.status = status;
        }
    }

    /**
     * Null when the listener is not a RaopServer; every server call below is skipped then.
     */
    public RaopServer server() {
        return listener instanceof RaopServer ? (RaopServer) listener : null;
    }

    public synchronized AudioOutput getOutput() {
        return output;
    }

    /**
     * Stores the gain even without an output, then applies it to the live one.
     */
    public synchronized void setVolume(float volume) {
        this.volume = volume;
        if (output != null) {
            output.setVolume(volume);
        }
    }

    public synchronized Float getVolume() {
        // Once an output exists, the sink's own volume wins over the stored one.
        return output != null ? Float.valueOf(output.sink.getVolume()) : volume;
    }

    public boolean isVolumeSupported(float volume) {
        return volume >= AudioTrackSink.minVolume && volume <= AudioTrackSink.maxVolume;
    }

    @Override
    public void messageReceived(ChannelHandlerContext ctx, MessageEvent e) throws Exception {
        HttpRequest request = (HttpRequest) e.getMessage();
        HttpMethod method = request.getMethod();
        // Starts as 200 OK; a request method may add headers or content, and a failure only
        // changes the status.
        HttpResponse response = new DefaultHttpResponse(RtspVersions.RTSP_1_0, RtspResponseStatuses.OK);
        try {
            if (RaopMethods.ANNOUNCE.equals(method)) {
                // A refused client gets no response here, since the server has already answered
                // it.
                if (!announce(ctx.getChannel(), request)) {
                    return;
                }
            } else if (RaopMethods.SETUP.equals(method)) {
                setup(ctx.getChannel(), request, response);
            } else if (RaopMethods.RECORD.equals(method)) {
                record(request);
            } else if (RaopMethods.FLUSH.equals(method)) {
                flush(request);
            } else if (RaopMethods.TEARDOWN.equals(method)) {
                teardown();
            } else if (RaopMethods.SET_PARAMETER.equals(method)) {
                setParameter(request);
            } else if (RaopMethods.GET_PARAMETER.equals(method)) {
                getParameter(request, response);
            } else {
                throw new RequestException(RtspResponseStatuses.NOT_IMPLEMENTED, "Unsupported method " + method);
            }
        } catch (RequestException | RuntimeException failure) {
            LOG.log(Level.WARNING, method + " failed", failure);
            response.setStatus(failure instanceof RequestException ? ((RequestException) failure).status
                    : RtspResponseStatuses.BAD_REQUEST);
        }
        // Written for every request except a refused ANNOUNCE.
        ctx.getChannel().write(response);
    }

    /**
     * Returns false when the server refused the client (it has answered and closes it).
     */
    public boolean announce(Channel channel, HttpRequest request) throws RequestException {
        String sdp = request.getContent().toString(StandardCharsets.UTF_8);
        Map<String, String> attributes = new HashMap<>();
        // Only a= lines are kept, split at the first colon into name and trimmed value; a later
        // attribute with the same name replaces the earlier one, e.g. a=rtpmap:96 AppleLossless
        // gives rtpmap -> 96 AppleLossless.
        for (String line : sdp.split("\n")) {
            Matcher matcher = SessionDescription.LINE_PATTERN.matcher(line);
            if (matcher.matches() && "a".equals(matcher.group(1))) {
                String value = matcher.group(2);
                int colon = value.indexOf(':');
                if (colon > 0) {
                    attributes.put(value.substring(0, colon), value.substring(colon + 1).trim());
                }
            }
        }

        String rtpmap = attributes.get("rtpmap");
        // The encoding is what follows the first space: 96 L16/44100/2 gives L16/44100/2; with no
        // space the whole value is used, and without rtpmap it is empty and the codec check fails.
        String encoding = rtpmap == null ? "" : rtpmap.substring(rtpmap.indexOf(' ') + 1).trim();
        AlacDecoder alac = null;
        long framesPerPacket;
        if (encoding.startsWith("AppleLossless")) {
            String fmtp = attributes.get("fmtp");
            if (fmtp == null) {
                throw new RequestException(RtspResponseStatuses.UNSUPPORTED_MEDIA_TYPE, "ALAC without fmtp");
            }
            try {
                alac = AlacDecoder.fromFmtp(fmtp);
            } catch (IllegalArgumentException failure) {
                throw new RequestException(RtspResponseStatuses.UNSUPPORTED_MEDIA_TYPE, failure.getMessage());
            }
            // Only stereo at 44100 Hz is played; the ALAC frame length becomes the packet size.
            if (alac.numChannels != 2 || alac.sampleRate != SAMPLE_RATE) {
                throw new RequestException(RtspResponseStatuses.UNSUPPORTED_MEDIA_TYPE, "ALAC format " + fmtp);
            }
            framesPerPacket = alac.frameLength;
        } else if (encoding.toUpperCase(Locale.ROOT).equals("L16/44100/2")) {
            framesPerPacket = PCM_FRAMES_PER_PACKET;
        } else {
            throw new RequestException(RtspResponseStatuses.UNSUPPORTED_MEDIA_TYPE, "Unsupported codec " + rtpmap);
        }

        AesDecryptor decryptor = null;
        // Without rsaaeskey the stream is taken as plain; with it, both the RSA key and aesiv are
        // required.
        String wrappedKey = attributes.get("rsaaeskey");
        if (wrappedKey != null) {
            PrivateKey key = rsaPrivateKey;
            String iv = attributes.get("aesiv");
            if (key == null || iv == null) {
                throw new RequestException(RtspResponseStatuses.UNSUPPORTED_MEDIA_TYPE, "Encrypted stream without a key");
            }
            try {
                // The wrapped key and IV are Base64 text, decoded with the MIME decoder so line
                // breaks are skipped, and the key is RSA-OAEP unwrapped; a wrong key or bad Base64
                // is answered with 400.
                Cipher rsa = Cipher.getInstance("RSA/ECB/OAEPWithSHA-1AndMGF1Padding");
                rsa.init(Cipher.DECRYPT_MODE, key);
                byte[] aesKey = rsa.doFinal(Base64.getMimeDecoder().decode(wrappedKey));
                decryptor = new AesDecryptor(new SecretKeySpec(aesKey, "AES"),
                        new IvParameterSpec(Base64.getMimeDecoder().decode(iv)));
            } catch (GeneralSecurityException | IllegalArgumentException failure) {
                throw new RequestException(RtspResponseStatuses.BAD_REQUEST, "Cannot unwrap the AES key: " + failure);
            }
        }

        // Checked after the codec and key, so a request that fails those never reaches
        // acceptClient.
        RaopServer server = server();
        if (server != null && !server.acceptClient(channel)) {
            return false;
        }

        // Built outside the lock; the swap below closes any previous output and carries over a
        // volume set earlier.
        AudioOutput created = new AudioOutput(executionHandler,
                new AudioOutputConfig(framesPerPacket, framesPerBuffer, alac), decryptor, listener);
        synchronized (this) {
            if (output != null) {
                output.close();
            }
            output = created;
            if (volume != null) {
                output.setVolume(volume);
            }
        }
        if (server != null) {
            // The server gets the audio session id of the track just created, together with the
            // raw SDP text.
            server.parseSdp(created.sink.audioTrack.getAudioSessionId(), sdp);
        }
        return true;
    }

    public void setup(Channel channel, HttpRequest request, HttpResponse response) throws RequestException {
        AudioOutput current = getOutput();
        String transport = request.headers().get("Transport");
        // A Transport header is required as well as an announced output.
        if (current == null || transport == null) {
            throw new RequestException(RtspResponseStatuses.METHOD_NOT_VALID, "SETUP before ANNOUNCE");
        }
        // A missing port is passed on as 0.
        int controlPort = findInt(CONTROL_PORT, transport, 0);
        int timingPort = findInt(TIMING_PORT, transport, 0);
        // Opens this session's UDP channels, given the RTSP connection's local and remote
        // addresses and the sender's control and timing ports.
        current.open(datagramFactory, (InetSocketAddress) channel.getLocalAddress(),
                (InetSocketAddress) channel.getRemoteAddress(), controlPort, timingPort);

        RaopServer server = server();
        // Replies with the ports the opened channels actually got.
        response.headers().set("Transport", "RTP/AVP/UDP;unicast;mode=record"
                + ";server_port=" + AudioOutput.getPort(current.audioChannel)
                + ";control_port=" + AudioOutput.getPort(current.controlChannel)
                + ";timing_port=" + AudioOutput.getPort(current.timingChannel));
        response.headers().set("Session", "1");
        // Without a server, a fixed connected analog jack is reported.
        response.headers().set("Audio-Jack-Status", server != null ? server.getAudioJackStatus() : "connected; type=analog");
    }

    public void record(HttpRequest request) throws RequestException {
        AudioOutput current = getOutput();
        // A non-null audioChannel is how RECORD knows SETUP has run.
        if (current == null || current.audioChannel == null) {
            throw new RequestException(RtspResponseStatuses.METHOD_NOT_VALID, "RECORD before SETUP");
        }
        RaopServer server = server();
        if (server != null) {
            // Audio focus and the active state are set before the output starts.
            server.requestAudioFocus();
            server.setActive(true, request.headers());
        }
        current.start();
        // RECORD's RTP-Info names where the stream starts, as a FLUSH does.
        flush(request);
    }

    public void flush(HttpRequest request) {
        AudioOutput current = getOutput();
        String rtpInfo = request.headers().get("RTP-Info");
        // Without RTP-Info, or without an rtptime in it, nothing is flushed; an rtptime too large
        // for a long throws and is answered with 400.
        if (current != null && rtpInfo != null) {
            Matcher matcher = RTP_TIME.matcher(rtpInfo);
            if (matcher.find()) {
                current.flush(Long.parseLong(matcher.group(1)));
            }
        }
    }

    /**
     * A second TEARDOWN finds no output and only marks the server inactive again.
     */
    public void teardown() {
        synchronized (this) {
            if (output != null) {
                output.close();
                output = null;
            }
        }
        RaopServer server = server();
        if (server != null) {
            server.setActive(false, null);
        }
    }

    public void setParameter(HttpRequest request) throws RequestException {
        // String.valueOf turns a missing header into the text null, which matches no type and is
        // answered with 415.
        String contentType = String.valueOf(request.headers().get("Content-Type"));
        byte[] content = new byte[request.getContent().readableBytes()];
        // Copies the readable bytes without moving the reader index.
        request.getContent().getBytes(request.getContent().readerIndex(), content);
        Object event;
        if (contentType.startsWith("text/parameters")) {
            // Each name: value line is handled on its own; lines without a colon and unknown names
            // are skipped, so only volume and progress take effect.
            for (String line : new String(content, StandardCharsets.UTF_8).split("\r?\n")) {
                int colon = line.indexOf(':');
                if (colon < 0) {
                    continue;
                }
                String name = line.substring(0, colon).trim();
                String value = line.substring(colon + 1).trim();
                try {
                    if (name.equalsIgnoreCase("volume")) {
                        receiveVolume(Float.parseFloat(value));
                    } else if (name.equalsIgnoreCase("progress")) {
                        // progress is start/current/end in RTP samples, each divided by 44100 to
                        // give seconds; e.g. 88200/132300/441000 gives 2, 3 and 10 s.
                        String[] times = value.split("/");
                        RaopServer server = server();
                        if (server != null && times.length == 3) {
                            server.sendMessage(MSG_PROGRESS, new ProgressParameter(Long.parseLong(times[0]) / (double) SAMPLE_RATE,
                                    Long.parseLong(times[1]) / (double) SAMPLE_RATE, Long.parseLong(times[2]) / (double) SAMPLE_RATE,
                                    SystemClock.elapsedRealtime()), 0);
                        }
                    }
                } catch (NumberFormatException failure) {
                    // A bad number fails the whole request, but lines before it have already been
                    // applied.
                    throw new RequestException(RtspResponseStatuses.PARAMETER_NOT_UNDERSTOOD, line);
                }
            }
            return;
        } else if (contentType.startsWith("application/x-dmap-tagged")) {
            event = new DmapTaggedParameter(ChannelBuffers.wrappedBuffer(content));
        } else if (contentType.startsWith("image/")) {
            event = new ImageParameter(contentType, content);
        } else {
            throw new RequestException(RtspResponseStatuses.UNSUPPORTED_MEDIA_TYPE, contentType);
        }
        // Timed data is posted once playback reaches its rtptime, or at once without one.
        AudioOutput current = getOutput();
        String rtpInfo = request.headers().get("RTP-Info");
        Matcher matcher = rtpInfo == null ? null : RTP_TIME.matcher(rtpInfo);
        // A false result from registerCallback also falls back to posting at once; an rtptime too
        // large for a long throws and is answered with 400.
        if (current == null || matcher == null || !matcher.find()
                || !current.sink.registerCallback(Long.parseLong(matcher.group(1)), event)) {
            if (listener != null) {
                listener.postEvent(event);
            }
        }
    }

    /**
     * The sender's volume is in dB: -144 mutes, -30 to 0 maps linearly onto the track's gain.
     */
    public void receiveVolume(float decibels) {
        // -15 dB gives (-15 + 30) / 30 = 0.5; -40 dB clamps to 0 and +6 dB clamps to 1.
        float gain = decibels <= MUTE_DB ? 0f : Math.max(0f, Math.min(1f, (decibels - MIN_DB) / -MIN_DB));
        setVolume(gain);
        RaopServer server = server();
        if (server != null) {
            // The server is sent the gain, not the dB value.
            server.sendMessage(MSG_CLIENT_VOLUME, gain, 0);
        }
    }

    public void getParameter(HttpRequest request, HttpResponse response) {
        String asked = request.getContent().toString(StandardCharsets.UTF_8);
        // Any other request body leaves the 200 response without content.
        if (asked.trim().equalsIgnoreCase("volume")) {
            Float gain = getVolume();
            // Inverse of receiveVolume: gain 0.5 gives -30 + 15 = -15 dB; no gain, or gain 0,
            // reports mute.
            float decibels = gain == null || gain <= 0f ? MUTE_DB : MIN_DB - MIN_DB * gain;
            // Locale.ROOT keeps a decimal point, e.g. volume: -15.000000.
            byte[] body = String.format(Locale.ROOT, "volume: %f\r\n", decibels).getBytes(StandardCharsets.UTF_8);
            response.headers().set("Content-Type", "text/parameters");
            response.headers().set("Content-Length", body.length);
            response.setContent(ChannelBuffers.wrappedBuffer(body));
        }
    }

    public static int findInt(Pattern pattern, String text, int fallback) {
        Matcher matcher = pattern.matcher(text);
        // A number too large for an int throws NumberFormatException, which messageReceived
        // answers with 400.
        return matcher.find() ? Integer.parseInt(matcher.group(1)) : fallback;
    }

    @Override
    public void channelClosed(ChannelHandlerContext ctx, ChannelStateEvent e) throws Exception {
        // Closing the connection releases the output even when no TEARDOWN came.
        synchronized (this) {
            if (output != null) {
                output.close();
                output = null;
            }
        }
        super.channelClosed(ctx, e);
    }

    @Override
    public void exceptionCaught(ChannelHandlerContext ctx, ExceptionEvent e) {
        // Only logs; the channel is not closed here.
        LOG.log(Level.WARNING, "RTSP connection " + ctx.getChannel(), e.getCause());
    }
}
