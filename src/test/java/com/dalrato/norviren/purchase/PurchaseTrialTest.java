package com.dalrato.norviren.purchase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.AudioFormat;
import android.media.AudioTrack;
import android.os.Looper;
import android.os.SystemClock;
import android.widget.TextView;

import android.widget.Button;

import androidx.fragment.app.DialogFragment;

import com.dalrato.norviren.AppRunner;
import com.dalrato.norviren.R;
import com.dalrato.norviren.RtspClient;
import com.dalrato.norviren.fragment.MainFragment;
import com.dalrato.norviren.service.RaopMediaBrowserService;

import org.jboss.netty.channel.Channel;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.text.NumberFormat;
import java.time.Duration;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import purchase.dialog.PurchaseDialogFragment;
import raop.RaopAudioHandler;

/**
 * Unentitled (the billing stand-in answers unpaid): a sender streaming past the trial duration
 * gets noise mixed into its audio, with the trial timer at zero; the purchase dialog opens from
 * the main screen's trial timer, offers the store's product, restores nothing, and a purchase
 * ends with the store's error.
 */
@RunWith(RobolectricTestRunner.class)
public class PurchaseTrialTest {
    AppRunner app;
    RaopMediaBrowserService service;
    MainFragment main;
    final ByteArrayOutputStream played = new ByteArrayOutputStream();
    /**
     * Called for every write to any shadowed AudioTrack and appends it to played under played's
     * lock, the same lock written() takes.
     */
    final ShadowAudioTrack.OnAudioDataWrittenListener recorder = (AudioTrack track, byte[] data, AudioFormat format) -> {
        synchronized (played) {
            played.write(data, 0, data.length);
        }
    };
    RtspClient rtsp;
    /**
     * sender carries the RTP audio; control and timing exist only so SETUP can name their ports.
     */
    DatagramSocket control, timing, sender;

    @Before
    public void launch() {
        app = AppRunner.launch();
        service = app.service.get();
        main = (MainFragment) app.activity.get().getSupportFragmentManager().findFragmentById(R.id.fragment_main);
        // The listener list is static, so close must remove it or later tests' audio would reach
        // this instance.
        ShadowAudioTrack.addAudioDataListener(recorder);
    }

    @After
    public void close() throws IOException {
        ShadowAudioTrack.removeAudioDataListener(recorder);
        // A field stays null if the test failed before creating it.
        for (java.io.Closeable closeable : new java.io.Closeable[]{rtsp, control, timing, sender}) {
            if (closeable != null) {
                closeable.close();
            }
        }
        app.close();
    }

    @Test
    public void trialRunsOutWhileStreamingAndAPurchaseEndsWithTheStoreError() throws Exception {
        Channel listening = service.connectToAddress(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0))
                .awaitUninterruptibly().getChannel();
        // Port 0 lets the system choose a port, and the channel's local address gives the one
        // chosen.
        rtsp = new RtspClient(((InetSocketAddress) listening.getLocalAddress()).getPort());
        control = new DatagramSocket(0, InetAddress.getLoopbackAddress());
        timing = new DatagramSocket(0, InetAddress.getLoopbackAddress());
        sender = new DatagramSocket(0, InetAddress.getLoopbackAddress());
        String sdp = "v=0\r\no=iTunes 1 0 IN IP4 127.0.0.1\r\ns=iTunes\r\nc=IN IP4 127.0.0.1\r\nt=0 0\r\n"
                + "m=audio 0 RTP/AVP 96\r\na=rtpmap:96 L16/44100/2\r\n";
        // The SDP declares 16-bit PCM at 44100 Hz in two channels under payload type 96, matching
        // the packets sendAudio builds.
        assertEquals(200, request("ANNOUNCE", "application/sdp", sdp));
        String transport = setup();
        Matcher port = Pattern.compile("server_port=(\\d+)").matcher(transport);
        assertTrue(port.find());
        // The server_port in the SETUP reply is the receiver's UDP port for RTP audio.
        int audioPort = Integer.parseInt(port.group(1));
        // RECORD names where the stream starts; no FLUSH follows, and the trial must still run.
        assertEquals(200, request("RECORD", null, null, "RTP-Info", "seq=1;rtptime=1"));

        // During the trial the samples sent are played as they are.
        int seq = 1;
        // Sequence numbers start at 1, as RECORD's RTP-Info names.
        for (; seq <= 3; seq++) {
            sendAudio(audioPort, seq);
        }
        assertTrue(awaitPlayed(true));
        assertEquals(0.0, service.server.noiseMix, 0.0);

        // The service's clock passes the trial duration (15 min) and the noise ramp (60 s).
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(17));
        AppRunner.idle();
        assertTrue(service.server.noiseMix > 0);
        synchronized (played) {
            // Clears earlier audio, so the search below sees only what plays after the trial
            // ended.
            played.reset();
        }
        // seq goes on from 4 to 6, so the packets continue the same sequence.
        for (; seq <= 6; seq++) {
            sendAudio(audioPort, seq);
        }
        // false means over a second of audio played and the exact sample bytes never appeared, so
        // they were changed.
        assertFalse(awaitPlayed(false));
        // 4 × 44100 = 176400 bytes, one second of 16-bit stereo, showing audio still played.
        assertTrue(written().length > 4 * 44100);

        // The trial timer is at zero.
        main.updateTrialTimer(false);
        AppRunner.idle();
        assertEquals(service.getString(R.string.text_time_trial_title_complete),
                ((TextView) app.view(R.id.trial_timer_title)).getText().toString());

        // The trial timer opens the purchase dialog: it offers the store's product, nothing is
        // restored, and a purchase ends with the store's error, shown in a message dialog.
        app.view(R.id.trial_timer).performClick();
        AppRunner.idle();
        // The dialog may sit in the main fragment's child manager or in the activity's, so both
        // are searched.
        PurchaseDialogFragment dialog = (PurchaseDialogFragment) Stream.concat(main.getChildFragmentManager().getFragments().stream(),
                        app.activity.get().getSupportFragmentManager().getFragments().stream())
                .filter(PurchaseDialogFragment.class::isInstance).findFirst().orElse(null);
        assertNotNull(dialog);
        Button purchase = dialog.requireView().findViewById(R.id.purchase);
        assertTrue(purchase.isEnabled());
        // The price is formatted with the default locale's currency format.
        assertEquals("Full version for " + NumberFormat.getCurrencyInstance().format(4.99), purchase.getText().toString());

        dialog.requireView().findViewById(R.id.restore_purchase).performClick();
        AppRunner.idle();
        assertEquals(service.getString(R.string.toast_text_restore_entitlement_not_found), ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isAdded());

        purchase.performClick();
        AppRunner.idle();
        // The message dialog is looked up by the tag "b" in the purchase dialog's child manager,
        // and its text is in the "MESSAGE" argument.
        DialogFragment error = (DialogFragment) dialog.getChildFragmentManager().findFragmentByTag("b");
        assertNotNull(error);
        assertEquals(service.getString(R.string.error_revenuecat_store_problem), String.valueOf(error.requireArguments().getCharSequence("MESSAGE")));
        // entitled is a Boolean that may still be null, which also counts as not entitled.
        assertTrue(service.entitled == null || !service.entitled);
    }

    byte[] written() {
        synchronized (played) {
            return played.toByteArray();
        }
    }

    /** A stereo 16-bit frame set, distinct and far from silence. */
    static short[] samples() {
        // 352 frames × 2 channels = 704 shorts. Even indices take 1000+7i and odd ones −2000−11i,
        // so index 0 is 1000, index 1 is −2011 and index 703 is −9733, none near zero.
        short[] pcm = new short[352 * 2];
        for (int index = 0; index < pcm.length; index++) {
            pcm[index] = (short) (index % 2 == 0 ? 1000 + index * 7 : -2000 - index * 11);
        }
        return pcm;
    }

    /**
     * Waits until the sent samples show up unchanged in what AudioTrack got (true), or until a
     * few seconds of other audio were written without them (false).
     */
    boolean awaitPlayed(boolean expectFound) throws InterruptedException {
        // The bytes searched for are in native order as AudioTrack receives them, while sendAudio
        // puts the samples into the packet big-endian.
        ByteBuffer expected = ByteBuffer.allocate(352 * 4).order(ByteOrder.nativeOrder());
        expected.asShortBuffer().put(samples());
        // ISO-8859-1 maps each byte to one char, so String.contains becomes a byte-sequence
        // search.
        String needle = new String(expected.array(), StandardCharsets.ISO_8859_1);
        // Up to 60 rounds of 50 ms of app time. The false result needs at least 20 rounds, about 1
        // s, and more than 176400 bytes written, so slow startup does not read as missing samples.
        for (int attempt = 0; attempt < 60; attempt++) {
            if (new String(written(), StandardCharsets.ISO_8859_1).contains(needle)) {
                return true;
            }
            if (!expectFound && attempt >= 20 && written().length > 4 * 44100) {
                return false;
            }
            AppRunner.run(Duration.ofMillis(50));
        }
        return false;
    }

    void sendAudio(int port, int seq) throws Exception {
        RaopAudioHandler handler = service.server.streamClients().findFirst().get().getPipeline().get(RaopAudioHandler.class);
        // Stamps the packet 22050 frames, half a second at 44.1 kHz, past the frames the sink has
        // written. With 10000 frames written, the timestamp is 32050.
        long timestamp = handler.getOutput().sink.getFramesWritten() + 22050;
        ByteBuffer packet = ByteBuffer.allocate(12 + 352 * 4);
        packet.put((byte) 0x80).put((byte) 96).putShort((short) seq).putInt((int) timestamp).putInt(0x12345678);
        // asShortBuffer starts at the buffer's position, 12 after the header puts, so the samples
        // follow the header.
        packet.asShortBuffer().put(samples());
        sender.send(new DatagramPacket(packet.array(), packet.capacity(), InetAddress.getLoopbackAddress(), port));
        // Spaces the packets 100 ms apart.
        Thread.sleep(100);
    }

    String setup() throws IOException {
        RtspClient.Response setup = rtsp.request("SETUP", null, null, "Transport", "RTP/AVP/UDP;unicast;interleaved=0-1;mode=record;control_port="
                + control.getLocalPort() + ";timing_port=" + timing.getLocalPort());
        assertEquals(200, setup.status);
        // null if the reply has no Transport header.
        return setup.headers.get("Transport");
    }

    int request(String method, String contentType, String body, String... headers) throws IOException {
        return rtsp.request(method, contentType, body == null ? null : body.getBytes(StandardCharsets.UTF_8), headers).status;
    }
}
