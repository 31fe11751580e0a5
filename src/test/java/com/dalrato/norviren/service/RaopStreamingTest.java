/*
 * Runs a RAOP server in-process on a loopback TCP port, drives it with an RTSP client and feeds
 * RTP packets to the UDP audio port it returns, checking the decoded samples in what Robolectric's
 * AudioTrack shadow records. Each test follows the order ANNOUNCE, SETUP, RECORD, then audio, with
 * TEARDOWN between sessions on the same connection. Three local datagram sockets stand in for the
 * sender's control, timing and sending ports. The static RSA key on RaopAudioHandler is shared
 * across tests, so teardown clears it. Helpers pack RTP headers and hand-built ALAC frames bit by
 * bit.
 */
package com.dalrato.norviren.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.media.AudioDeviceInfo;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Handler;
import android.os.Looper;

import com.dalrato.norviren.RtspClient;

import org.jboss.netty.channel.Channel;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.Shadows;
import org.robolectric.shadows.AudioDeviceInfoBuilder;
import org.robolectric.shadows.ShadowAudioManager;
import org.robolectric.shadows.ShadowAudioTrack;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import app.prefs.PreferenceStore;
import raop.RaopAudioHandler;

/**
 * Starts the RAOP server on a loopback port as the service does, runs RTSP sessions against it
 * and sends RTP audio (16-bit PCM, ALAC, AES-encrypted PCM) to its UDP port; the samples must
 * reach AudioTrack.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class RaopStreamingTest {
    /**
     * Samples per channel in one RTP packet; a stereo 16-bit PCM packet thus carries 352 × 2 × 2 =
     * 1408 bytes.
     */
    static final int FRAMES = 352;

    RaopServer server;
    RtspClient rtsp;
    int port;
    DatagramSocket control, timing, sender;
    /**
     * Collects every byte written to any AudioTrack; the listener fires on the audio thread while
     * assertPlayed reads from the test thread, so both lock on this stream.
     */
    final ByteArrayOutputStream played = new ByteArrayOutputStream();

    /** Records what AudioTrack receives. */
    final ShadowAudioTrack.OnAudioDataWrittenListener recorder = (AudioTrack track, byte[] data, AudioFormat format) -> {
        synchronized (played) {
            played.write(data, 0, data.length);
        }
    };

    @Before
    public void startServer() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        server = new RaopServer(context, new byte[]{0, 0x11, 0x22, 0x33, 0x44, 0x55}, new Handler(Looper.getMainLooper()));
        server.rtspServer.setParentHandler(server.new RegistrationSessionListener("Test"));
        // Binding to port 0 lets the OS choose a free port, and the real port is read back from
        // the bound channel on the next line.
        Channel listening = server.rtspServer.bindAsync(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0))
                .awaitUninterruptibly().getChannel();
        port = ((InetSocketAddress) listening.getLocalAddress()).getPort();
        // The listener is static on the shadow, so it must be removed in stopServer or it would
        // keep recording into a later test's instance.
        ShadowAudioTrack.addAudioDataListener(recorder);
        rtsp = new RtspClient(port);
        control = new DatagramSocket(0, InetAddress.getLoopbackAddress());
        timing = new DatagramSocket(0, InetAddress.getLoopbackAddress());
        sender = new DatagramSocket(0, InetAddress.getLoopbackAddress());
    }

    @After
    public void stopServer() throws Exception {
        ShadowAudioTrack.removeAudioDataListener(recorder);
        // The key is a static field; clearing it makes each test start with no key, which
        // encryptedPcmSessionIsDecrypted relies on for its first ANNOUNCE to be refused.
        RaopAudioHandler.rsaPrivateKey = null;
        rtsp.close();
        control.close();
        timing.close();
        sender.close();
        server.close(null).awaitUninterruptibly();
        server.codecFactory.releaseExternalResources();
        server.executor.shutdownNow();
    }

    @Test
    public void pcmAndAlacSessionsReachAudioTrack() throws Exception {
        RtspClient.Response options = request("OPTIONS", "*", null, null);
        assertEquals(200, options.status);
        assertTrue(options.headers.get("Public").contains("SET_PARAMETER"));
        // The client numbers requests from 1, so the first reply must echo CSeq 1.
        assertEquals("1", options.headers.get("CSeq"));

        // A codec the receiver does not decode is refused, and the connection goes on.
        assertEquals(415, request("ANNOUNCE", "rtsp://127.0.0.1/1", "application/sdp",
                sdp("mpeg4-generic/44100/2", null)).status);

        // 16-bit PCM
        assertEquals(200, request("ANNOUNCE", "rtsp://127.0.0.1/1", "application/sdp", sdp("L16/44100/2", null)).status);
        int audioPort = setupAndRecord();
        // The test expects a volume of -15 to become a client gain of 0.5 on the server.
        assertEquals(200, request("SET_PARAMETER", "rtsp://127.0.0.1/1", "text/parameters", "volume: -15.000000\r\n").status);
        assertEquals(0.5f, server.getClientVolumes().findFirst().get(), 0.001f);
        assertTrue(request("GET_PARAMETER", "rtsp://127.0.0.1/1", "text/parameters", "volume\r\n").text().startsWith("volume: -15.0"));

        short[] pcm = new short[FRAMES * 2];
        for (int index = 0; index < pcm.length; index++) {
            // Left and right samples follow different slopes, so swapped or shifted channels would
            // not match in assertPlayed.
            pcm[index] = (short) (index % 2 == 0 ? 1000 + index * 7 : -2000 - index * 11);
        }
        ByteBuffer bigEndian = ByteBuffer.allocate(pcm.length * 2);
        // RTP carries L16 big-endian, which is ByteBuffer's default order.
        bigEndian.asShortBuffer().put(pcm);
        sendAudio(audioPort, 1, bigEndian.array());
        assertPlayed(pcm);
        assertEquals(200, request("TEARDOWN", "rtsp://127.0.0.1/1", null, null).status);

        // ALAC: one uncompressed frame and one compressed (escape-coded) frame of 100 samples
        assertEquals(200, request("ANNOUNCE", "rtsp://127.0.0.1/2", "application/sdp",
                sdp("AppleLossless", "96 352 0 16 40 10 14 2 255 0 0 44100")).status);
        // A new ANNOUNCE after TEARDOWN on the same connection starts a fresh session with its own
        // audio port.
        audioPort = setupAndRecord();
        short[] first = new short[200], second = new short[200];
        for (int index = 0; index < 200; index++) {
            first[index] = (short) (index % 2 == 0 ? 300 + index : -300 - index * 3);
            second[index] = (short) (index % 2 == 0 ? 5000 - index * 13 : -700 + index * 5);
        }
        // Both ALAC frames hold 100 stereo frames, so the second timestamp is 100 past the first
        // and the two play back to back.
        long timestamp = framesAhead();
        sendRtp(audioPort, 10, timestamp, alacUncompressed(first));
        sendRtp(audioPort, 11, timestamp + 100, alacEscaped(second));
        assertPlayed(first);
        assertPlayed(second);
        assertEquals(200, request("TEARDOWN", "rtsp://127.0.0.1/2", null, null).status);
    }

    /** With an RSA key installed (made here; none ships), the AES key in the SDP unlocks the stream. */
    @Test
    public void encryptedPcmSessionIsDecrypted() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        KeyPair pair = generator.generateKeyPair();
        byte[] key = new byte[16], iv = new byte[16];
        new SecureRandom().nextBytes(key);
        new SecureRandom().nextBytes(iv);
        Cipher rsa = Cipher.getInstance("RSA/ECB/OAEPWithSHA-1AndMGF1Padding");
        rsa.init(Cipher.ENCRYPT_MODE, pair.getPublic());
        // Key and IV go into the SDP as unpadded Base64; the AES key is first wrapped with the
        // public key using OAEP.
        String attributes = "a=rsaaeskey:" + Base64.getEncoder().withoutPadding().encodeToString(rsa.doFinal(key))
                + "\r\na=aesiv:" + Base64.getEncoder().withoutPadding().encodeToString(iv) + "\r\n";

        // Without a key the stream cannot be decrypted, so the session is refused.
        assertEquals(415, request("ANNOUNCE", "rtsp://127.0.0.1/3", "application/sdp", sdp("L16/44100/2", null) + attributes).status);
        // Installing the matching private key lets the server unwrap the AES key from the same
        // SDP.
        RaopAudioHandler.rsaPrivateKey = pair.getPrivate();
        assertEquals(200, request("ANNOUNCE", "rtsp://127.0.0.1/3", "application/sdp", sdp("L16/44100/2", null) + attributes).status);
        int audioPort = setupAndRecord();

        short[] pcm = new short[FRAMES * 2];
        for (int index = 0; index < pcm.length; index++) {
            pcm[index] = (short) (index * 37 - 9000);
        }
        ByteBuffer bigEndian = ByteBuffer.allocate(pcm.length * 2);
        bigEndian.asShortBuffer().put(pcm);
        // No padding is needed because 1408 bytes is exactly 88 AES blocks.
        Cipher aes = Cipher.getInstance("AES/CBC/NoPadding");
        aes.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
        sendAudio(audioPort, 1, aes.doFinal(bigEndian.array()));
        assertPlayed(pcm);
        assertEquals(200, request("TEARDOWN", "rtsp://127.0.0.1/3", null, null).status);
    }

    /** The receiver asks the sender's timing port for the time, and its control port for the packets a gap left out. */
    @Test
    public void clockIsSyncedAndGapsAreRequestedAgain() throws Exception {
        assertEquals(200, request("ANNOUNCE", "rtsp://127.0.0.1/1", "application/sdp", sdp("L16/44100/2", null)).status);
        int audioPort = setupAndRecord();
        // After RECORD the receiver sends to the timing socket on its own; the test checks only
        // the second byte of that datagram.
        assertEquals((byte) 0xD2, receive(timing).get(1));

        long timestamp = framesAhead();
        sendRtp(audioPort, 1, timestamp, new byte[FRAMES * 4]);
        // Sequence 4 after 1 leaves 2 and 3 missing, with the timestamp advanced by three packets'
        // worth of frames.
        sendRtp(audioPort, 4, timestamp + 3L * FRAMES, new byte[FRAMES * 4]);
        ByteBuffer resend = receive(control);
        assertEquals((byte) 0xD5, resend.get(1));
        // The request is expected to name sequence 2 as the first missing packet and, at offset 6,
        // a count of 2 packets (2 and 3).
        assertEquals(2, resend.getShort(4));
        assertEquals(2, resend.getShort(6));
    }

    static ByteBuffer receive(DatagramSocket socket) throws IOException {
        // A 5-second timeout makes a missing packet fail the test instead of blocking it forever.
        socket.setSoTimeout(5000);
        DatagramPacket packet = new DatagramPacket(new byte[1500], 1500);
        socket.receive(packet);
        return ByteBuffer.wrap(packet.getData(), 0, packet.getLength());
    }

    /** While one sender plays, another is turned away, unless a new sender is set to take over. */
    @Test
    public void secondSenderIsTurnedAwayOrTakesOver() throws Exception {
        assertEquals(200, request("ANNOUNCE", "rtsp://127.0.0.1/1", "application/sdp", sdp("L16/44100/2", null)).status);
        byte[] sdp = sdp("L16/44100/2", null).getBytes(StandardCharsets.UTF_8);
        try (RtspClient second = new RtspClient(port)) {
            // The first connection holds an announced session, so a second sender is refused with
            // 503 while serialising is off.
            assertEquals(503, second.request("ANNOUNCE", "application/sdp", sdp).status);
        }
        // With this preference on, a new sender takes over instead of being refused.
        PreferenceStore.fromContext(RuntimeEnvironment.getApplication()).prefs.edit()
                .putBoolean(PreferenceStore.PreferenceKey.RAOP_SERVER_SERIALISE_CLIENTS.keyName, true).commit();
        try (RtspClient third = new RtspClient(port)) {
            assertEquals(200, third.request("ANNOUNCE", "application/sdp", sdp).status);
            // Reading -1 shows the server closed the first sender's connection when the third one
            // took over.
            assertEquals(-1, rtsp.socket.getInputStream().read());
        }
    }

    /** With an external output required, the sender is told that none is there while only the speaker is. */
    @Test
    public void jackStatusFollowsTheExternalOutputSetting() throws Exception {
        PreferenceStore.fromContext(RuntimeEnvironment.getApplication()).prefs.edit()
                .putBoolean(PreferenceStore.PreferenceKey.RAOP_SERVER_REQUIRES_EXTERNAL_OUTPUT.keyName, true).commit();
        ShadowAudioManager audio = Shadows.shadowOf(RuntimeEnvironment.getApplication().getSystemService(AudioManager.class));
        // Only the built-in speaker is present, so with an external output required the setup
        // reply reports the jack as disconnected.
        audio.setOutputDevices(List.of(AudioDeviceInfoBuilder.newBuilder().setType(AudioDeviceInfo.TYPE_BUILTIN_SPEAKER).build()));
        assertEquals(200, request("ANNOUNCE", "rtsp://127.0.0.1/1", "application/sdp", sdp("L16/44100/2", null)).status);
        assertEquals("disconnected", setup().headers.get("Audio-Jack-Status"));
        // Adding wired headphones turns the next setup reply's jack status to connected.
        audio.addOutputDevice(AudioDeviceInfoBuilder.newBuilder().setType(AudioDeviceInfo.TYPE_WIRED_HEADPHONES).build(), false);
        assertEquals("connected; type=analog", setup().headers.get("Audio-Jack-Status"));
    }

    String sdp(String rtpmap, String fmtp) {
        // The fmtp attribute line is appended only when a value is given; the rtpmap line always
        // names payload type 96, which sendRtp uses.
        return "v=0\r\no=iTunes 1 0 IN IP4 127.0.0.1\r\ns=iTunes\r\nc=IN IP4 127.0.0.1\r\nt=0 0\r\n"
                + "m=audio 0 RTP/AVP 96\r\na=rtpmap:96 " + rtpmap + "\r\n" + (fmtp == null ? "" : "a=fmtp:" + fmtp + "\r\n");
    }

    RtspClient.Response setup() throws IOException {
        // The Transport header tells the server where to send control and timing datagrams: the
        // test's two local sockets.
        return request("SETUP", "rtsp://127.0.0.1/1", null, null,
                "Transport", "RTP/AVP/UDP;unicast;interleaved=0-1;mode=record;control_port=" + control.getLocalPort()
                        + ";timing_port=" + timing.getLocalPort());
    }

    int setupAndRecord() throws IOException {
        RtspClient.Response setup = setup();
        assertEquals(200, setup.status);
        // The server's reply carries the UDP audio port as server_port in its Transport header,
        // which the caller then sends RTP to.
        Matcher port = Pattern.compile("server_port=(\\d+)").matcher(setup.headers.get("Transport"));
        assertTrue(port.find());
        // RECORD starts playback; RTP-Info sets sequence and RTP time to zero.
        assertEquals(200, request("RECORD", "rtsp://127.0.0.1/1", null, null, "RTP-Info", "seq=0;rtptime=0").status);
        return Integer.parseInt(port.group(1));
    }

    /** A timestamp half a second past what the sink has written, so the packet plays next. */
    long framesAhead() throws InterruptedException {
        Thread.sleep(100);
        // The first open stream client's pipeline holds the audio handler whose sink reports how
        // many frames it has written so far.
        RaopAudioHandler handler = server.streamClients().findFirst().get().getPipeline().get(RaopAudioHandler.class);
        // 22050 frames is half a second at 44100 Hz, ahead of the sink's position so the packet is
        // neither late nor dropped.
        return handler.getOutput().sink.getFramesWritten() + 22050;
    }

    void sendAudio(int port, int seq, byte[] payload) throws Exception {
        sendRtp(port, seq, framesAhead(), payload);
    }

    void sendRtp(int port, int seq, long timestamp, byte[] payload) throws IOException {
        ByteBuffer packet = ByteBuffer.allocate(12 + payload.length);
        // 0x80 sets RTP version 2 with no padding, extension or CSRCs; the timestamp is cut to its
        // low 32 bits and the source id is fixed.
        packet.put((byte) 0x80).put((byte) 96).putShort((short) seq).putInt((int) timestamp).putInt(0x12345678).put(payload);
        sender.send(new DatagramPacket(packet.array(), packet.capacity(), InetAddress.getLoopbackAddress(), port));
    }

    /** Waits until the samples, in the track's native byte order, show up in what AudioTrack got. */
    void assertPlayed(short[] samples) throws InterruptedException {
        // AudioTrack receives shorts in host order, so the expected bytes are built in native
        // order, not the big-endian order sent.
        ByteBuffer expected = ByteBuffer.allocate(samples.length * 2).order(ByteOrder.nativeOrder());
        expected.asShortBuffer().put(samples);
        // ISO-8859-1 maps each byte to one char, so String.contains does a byte-sequence search.
        String needle = new String(expected.array(), StandardCharsets.ISO_8859_1);
        // Polls up to 100 times at 50 ms, about 5 seconds, since decoding and writing happen on
        // other threads.
        for (int attempt = 0; attempt < 100; attempt++) {
            String haystack;
            synchronized (played) {
                haystack = new String(played.toByteArray(), StandardCharsets.ISO_8859_1);
            }
            if (haystack.contains(needle)) {
                return;
            }
            Thread.sleep(50);
        }
        RaopAudioHandler handler = server.streamClients().findFirst().get().getPipeline().get(RaopAudioHandler.class);
        // The failure message includes bytes recorded, the sink position and queued buffer keys to
        // show where the audio stopped.
        throw new AssertionError("samples never reached AudioTrack: " + played.size() + " bytes written, sink at "
                + handler.getOutput().sink.getFramesWritten() + " frames, queued " + handler.getOutput().sink.pendingBuffers.keySet());
    }

    /**
     * Packs values into bytes most significant bit first; current holds the bits of the byte being
     * filled and count how many it has so far.
     */
    static final class Bits {
        final ByteArrayOutputStream out = new ByteArrayOutputStream();
        int current, count;

        Bits put(long value, int bits) {
            for (int bit = bits - 1; bit >= 0; bit--) {
                // Takes bits from the highest down, so put(5, 3) appends 1, 0, 1.
                current = (current << 1) | (int) ((value >> bit) & 1);
                if (++count == 8) {
                    out.write(current);
                    current = 0;
                    count = 0;
                }
            }
            return this;
        }

        byte[] bytes() {
            // Appends the 3-bit value 7, then pads with zero bits to a whole byte; put(5, 3)
            // followed by bytes() yields 101 111 00, one byte 0xBC.
            put(7, 3); // end element
            while (count != 0) {
                put(0, 1);
            }
            return out.toByteArray();
        }
    }

    /** A stereo element with its size stated, not compressed: interleaved 16-bit samples. */
    static byte[] alacUncompressed(short[] samples) {
        // The 32-bit field is the frame count: 200 interleaved shorts give 100.
        Bits bits = new Bits().put(1, 3).put(0, 4).put(0, 12).put(1, 1).put(0, 2).put(1, 1).put(samples.length / 2, 32);
        for (short sample : samples) {
            // Masking keeps the 16-bit two's-complement pattern, so -300 is written as 0xFED4.
            bits.put(sample & 0xffff, 16);
        }
        return bits.bytes();
    }

    /**
     * A compressed stereo element without prediction or mixing, each value written as a Rice
     * escape: nine 1 bits, then the 17-bit zigzag value.
     */
    static byte[] alacEscaped(short[] samples) {
        // This is the same header as the uncompressed form except the flag before the frame count
        // is 0, followed by two zero bytes.
        Bits bits = new Bits().put(1, 3).put(0, 4).put(0, 12).put(1, 1).put(0, 2).put(0, 1).put(samples.length / 2, 32)
                .put(0, 8).put(0, 8);
        for (int channel = 0; channel < 2; channel++) {
            // Each channel gets one 16-bit group of fixed fields before any sample is written.
            bits.put(0, 4).put(0, 4).put(4, 3).put(0, 5);
        }
        for (int channel = 0; channel < 2; channel++) {
            // Writes all of the left channel first, then all of the right, taking every other
            // interleaved sample.
            for (int index = channel; index < samples.length; index += 2) {
                int sample = samples[index];
                // Zigzag maps positive n to 2n and negative n to -2n-1: 300 becomes 600, -301
                // becomes 601, 0 stays 0.
                bits.put(0x1ff, 9).put(sample > 0 ? 2L * sample : sample < 0 ? -2L * sample - 1 : 0, 17);
            }
        }
        return bits.bytes();
    }

    RtspClient.Response request(String method, String uri, String contentType, String body, String... headers) throws IOException {
        // A null body sends no body bytes; any extra headers pass through as name and value pairs.
        return rtsp.request(method, uri, contentType, body == null ? null : body.getBytes(StandardCharsets.UTF_8), headers);
    }
}
