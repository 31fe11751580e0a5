package com.dalrato.norviren.recording;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.media.MediaFormat;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.provider.DocumentsContract;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.view.Menu;
import android.view.View;
import android.widget.ListView;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import com.dalrato.norviren.AppRunner;
import com.dalrato.norviren.R;
import com.dalrato.norviren.fragment.MainFragment;
import com.dalrato.norviren.RtspClient;
import com.dalrato.norviren.service.MediaTranscoder;
import com.dalrato.norviren.service.RaopServer;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.revenuecat.purchases.CustomerInfo;
import com.revenuecat.purchases.EntitlementInfo;
import com.revenuecat.purchases.EntitlementInfos;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import androidx.preference.PreferenceManager;

import app.functions.ServiceMappers;
import app.media.Keys;
import app.preset.PresetDialogFragment;
import app.prefs.PreferenceStore;
import raop.RaopAudioHandler;

/**
 * Job 7: with a sender streaming known PCM to the service's server (port 5000), "Record" on the
 * main screen asks for a document, the service encodes what plays into it (a registered AAC
 * encoder that copies its input) and counts the bytes into the session's extras; "Stop recording"
 * ends the file. A preset whose type no encoder serves is reported and starts nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class RecordingTest {
    static final String AUTHORITY = "com.dalrato.norviren.test.documents";
    static final int FRAMES = 352;

    static File document;
    AppRunner app;
    RtspClient rtsp;
    DatagramSocket control, timing, sender;
    volatile boolean streaming = true;

    /** Answers as a document provider would for one writable document. */
    public static final class Documents extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(new String[]{DocumentsContract.Document.COLUMN_FLAGS});
            cursor.addRow(new Object[]{DocumentsContract.Document.FLAG_SUPPORTS_WRITE});
            return cursor;
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            return ParcelFileDescriptor.open(document, ParcelFileDescriptor.parseMode(mode));
        }

        @Override
        public String getType(Uri uri) {
            return "audio/mp4";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @After
    public void stopSender() throws IOException {
        streaming = false;
        for (java.io.Closeable closeable : new java.io.Closeable[]{rtsp, control, timing, sender}) {
            if (closeable != null) {
                closeable.close();
            }
        }
        app.close();
    }

    /** Launches the app with the document provider in place and its server bound to port 5000. */
    AppRunner launch() throws IOException {
        document = File.createTempFile("recording", ".m4a");
        document.deleteOnExit();
        Robolectric.setupContentProvider(Documents.class, AUTHORITY);
        app = AppRunner.launch();
        // The service's own start of its server (job 2 tests the toolbar's toggle that reaches it).
        app.service.get().restartServer();
        RaopServer server = app.service.get().server;
        waitFor("the server bound to port 5000", () -> {
            synchronized (server) {
                return server.connectionState.ordinal() >= RaopServer.ConnectionState.BOUND.ordinal();
            }
        });
        return app;
    }

    @Test
    public void recordingWritesTheStreamToTheDocument() throws Exception {
        launch();
        MaterialToolbar toolbar = (MaterialToolbar) app.view(R.id.toolbar);
        RaopServer server = app.service.get().server;
        short[] pcm = startStreaming(server, openSession());
        MediaControllerCompat controller = MediaControllerCompat.getMediaController(app.activity.get());
        waitFor("the session to play", () -> transcoding(controller) != null && server.isPlaying());

        // The device's only encoder is AAC (DeviceHost's, copying its input to its output): the
        // FLAC preset finds none, which is reported, and nothing starts.
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(app.activity.get());
        String preset = PreferenceStore.PreferenceKey.RAOP_SERVER_TRANSCODER_PRESET.keyName;
        preferences.edit().putString(preset, app.activity.get().getString(R.string.preference_entry_raop_server_transcoder_preset_premium)).commit();
        FirebaseCrashlytics.getInstance().deleteUnsentReports();
        record(app, toolbar.getMenu());
        waitFor("the failure report", () -> FirebaseCrashlytics.getInstance().getUnsentExceptions().stream()
                .anyMatch(e -> String.valueOf(e.getMessage()).startsWith("unable to find encoder for format: {")
                        && e.getMessage().contains("mime=audio/flac")));
        assertEquals(Boolean.FALSE, transcoding(controller));

        // The default preset, AAC LC at 32 kbit/s
        preferences.edit().remove(preset).commit();
        record(app, toolbar.getMenu());
        waitFor("bytes muxed into the session's extras", () -> {
            Bundle extras = extras(controller);
            return extras != null && extras.getLong(Keys.EXTRA_BYTES_MUXED_COUNT_KEY) >= 4 * FRAMES * 4;
        });
        assertEquals(Boolean.TRUE, transcoding(controller));
        assertEquals(MediaFormat.MIMETYPE_AUDIO_AAC, server.transcoder.codec.getInputFormat().getString(MediaFormat.KEY_MIME));
        assertEquals(32000, server.transcoder.codec.getInputFormat().getInteger(MediaFormat.KEY_BIT_RATE));

        // Stop recording: the transcoder is stopped and released, its file ends (no more bytes
        // while the stream goes on) and holds the samples played.
        MediaTranscoder transcoder = server.transcoder;
        toolbar.getMenu().performIdentifierAction(R.id.release_transcode, 0);
        waitFor("the transcode released", () -> Boolean.FALSE.equals(transcoding(controller)) && transcoder.finished);
        assertTrue(MediaTranscoder.isDescriptorClosed(transcoder.outputDescriptor));
        long length = document.length();
        AppRunner.run(Duration.ofMillis(500));
        assertEquals(length, document.length());
        assertTrue("the document lacks the streamed samples", contains(document, pcm));
    }

    @Test
    public void aPaidUsersPresetChangeBeforeAnythingIsMuxedRestartsTheRecording() throws Exception {
        launch();
        RaopServer server = app.service.get().server;
        // Paid, as the store would tell the service (the billing stand-in itself answers unpaid).
        String entitlement = ServiceMappers.ENTITLEMENT_ID;
        app.service.get().onReceived(new CustomerInfo(new EntitlementInfos(Map.of(entitlement, new EntitlementInfo(entitlement, true)))));
        // A sender whose session has sent no audio yet: the recording muxes nothing.
        openSession();
        MediaControllerCompat controller = MediaControllerCompat.getMediaController(app.activity.get());
        waitFor("the session", () -> transcoding(controller) != null);
        record(app, ((MaterialToolbar) app.view(R.id.toolbar)).getMenu());
        MainFragment main = (MainFragment) app.activity.get().getSupportFragmentManager().findFragmentById(R.id.fragment_main);
        waitFor("the change-preset button", () -> Boolean.TRUE.equals(transcoding(controller))
                && main.changePresetButton.getVisibility() == View.VISIBLE);
        assertEquals(0L, extras(controller).getLong(Keys.EXTRA_BYTES_MUXED_COUNT_KEY));

        // The button's list: 128 kbit/s, confirmed.
        main.changePresetButton.performClick();
        AppRunner.idle();
        PresetDialogFragment presets = (PresetDialogFragment) main.getChildFragmentManager().getFragments().stream()
                .filter(PresetDialogFragment.class::isInstance).findFirst().orElse(null);
        assertNotNull(presets);
        AlertDialog dialog = (AlertDialog) presets.getDialog();
        ListView list = dialog.getListView();
        list.performItemClick(list.getChildAt(1), 1, list.getItemIdAtPosition(1));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor("the transcoder on the new preset", () -> {
            synchronized (server) {
                return server.transcoder != null
                        && server.transcoder.codec.getInputFormat().getInteger(MediaFormat.KEY_BIT_RATE) == 128000;
            }
        });
        assertEquals(Boolean.TRUE, transcoding(controller));
    }

    /** "Record" from the main screen's menu; the document picker answers with the document. */
    void record(AppRunner app, Menu menu) {
        Uri uri = Uri.parse("content://" + AUTHORITY + "/document/recording.m4a");
        menu.performIdentifierAction(R.id.create_transcode, 0);
        AppRunner.idle();
        ShadowActivity activity = shadowOf(app.activity.get());
        ShadowActivity.IntentForResult request = activity.getNextStartedActivityForResult();
        assertNotNull("no document was asked for", request);
        assertEquals(Intent.ACTION_CREATE_DOCUMENT, request.intent.getAction());
        activity.receiveResult(request.intent, Activity.RESULT_OK, new Intent().setData(uri));
        AppRunner.idle();
    }

    static Bundle extras(MediaControllerCompat controller) {
        PlaybackStateCompat state = controller.getPlaybackState();
        return state == null ? null : state.getExtras();
    }

    static Boolean transcoding(MediaControllerCompat controller) {
        Bundle extras = extras(controller);
        return extras == null || !extras.containsKey(Keys.EXTRA_TRANSCODING_KEY) ? null : extras.getBoolean(Keys.EXTRA_TRANSCODING_KEY);
    }

    static boolean contains(File file, short[] samples) {
        ByteBuffer expected = ByteBuffer.allocate(samples.length * 2).order(ByteOrder.nativeOrder());
        expected.asShortBuffer().put(samples);
        try {
            return new String(Files.readAllBytes(file.toPath()), StandardCharsets.ISO_8859_1)
                    .contains(new String(expected.array(), StandardCharsets.ISO_8859_1));
        } catch (IOException e) {
            return false;
        }
    }

    static void waitFor(String what, BooleanSupplier condition) {
        AppRunner.await(Duration.ofSeconds(15), () -> "timed out waiting for " + what, condition);
    }

    /** ANNOUNCE, SETUP, RECORD and FLUSH for 16-bit PCM; gives the receiver's audio port. */
    int openSession() throws Exception {
        rtsp = new RtspClient(5000);
        InetAddress loopback = InetAddress.getLoopbackAddress();
        control = new DatagramSocket(0, loopback);
        timing = new DatagramSocket(0, loopback);
        sender = new DatagramSocket(0, loopback);
        String sdp = "v=0\r\no=iTunes 1 0 IN IP4 127.0.0.1\r\ns=iTunes\r\nc=IN IP4 127.0.0.1\r\nt=0 0\r\n"
                + "m=audio 0 RTP/AVP 96\r\na=rtpmap:96 L16/44100/2\r\n";
        assertEquals(200, rtsp.request("ANNOUNCE", "application/sdp", sdp.getBytes(StandardCharsets.UTF_8)).status);
        String setup = rtsp.request("SETUP", null, null, "Transport", "RTP/AVP/UDP;unicast;interleaved=0-1;mode=record;control_port="
                + control.getLocalPort() + ";timing_port=" + timing.getLocalPort()).headers.get("Transport");
        Matcher port = Pattern.compile("server_port=(\\d+)").matcher(setup);
        assertTrue(setup, port.find());
        int audioPort = Integer.parseInt(port.group(1));
        assertEquals(200, rtsp.request("RECORD", null, null, "RTP-Info", "seq=0;rtptime=1").status);
        assertEquals(200, rtsp.request("FLUSH", null, null, "RTP-Info", "seq=0;rtptime=1").status);
        return audioPort;
    }

    /**
     * A sender thread paced to real time (the sink starts playing on the first audible packet
     * after a FLUSH); gives the samples of each packet.
     */
    short[] startStreaming(RaopServer server, int audioPort) throws Exception {
        InetAddress loopback = InetAddress.getLoopbackAddress();
        short[] pcm = new short[FRAMES * 2];
        for (int index = 0; index < pcm.length; index++) {
            pcm[index] = (short) (index % 2 == 0 ? 1200 + index * 5 : -2500 - index * 9);
        }
        ByteBuffer payload = ByteBuffer.allocate(12 + pcm.length * 2);
        payload.position(12);
        payload.asShortBuffer().put(pcm);
        Thread.sleep(200);
        RaopAudioHandler handler = server.streamClients().findFirst().get().getPipeline().get(RaopAudioHandler.class);
        long start = handler.getOutput().sink.getFramesWritten() + 22050;
        long startNanos = System.nanoTime();
        Thread thread = new Thread(() -> {
            for (int seq = 1; streaming && seq < 5000; seq++) {
                payload.put(0, (byte) 0x80).put(1, (byte) 96).putShort(2, (short) seq)
                        .putInt(4, (int) (start + (long) (seq - 1) * FRAMES)).putInt(8, 0x12345678);
                try {
                    sender.send(new DatagramPacket(payload.array(), payload.capacity(), loopback, audioPort));
                    // Each packet is sent at its own time, so a slow sleep never lets the
                    // stream fall behind the track (a late packet is cut or dropped).
                    long aheadNanos = startNanos + seq * FRAMES * 1_000_000_000L / 44100 - System.nanoTime();
                    Thread.sleep(Math.max(0, aheadNanos / 1_000_000));
                } catch (IOException | InterruptedException e) {
                    return;
                }
            }
        }, "RecordingTest sender");
        thread.setDaemon(true);
        thread.start();
        return pcm;
    }
}
