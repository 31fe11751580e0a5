/*
 * Each test stores the receiver name in the default preferences, launches the app and takes the
 * toolbar's server switch from the options menu. Tests turn the receiver on with that switch and
 * wait for its service registration on the shadow NsdManager. A test may then open an RTSP session
 * on port 5000 as a sender and check what it causes: media session metadata and state through a
 * MediaControllerCompat, posted notifications, DACP requests reaching a DacpRemote, and dynamic
 * shortcuts. listening() probes port 5000 with a TCP connect; stop closes the sockets and app and
 * waits until that probe fails, so every test starts with the port free.
 */
package com.dalrato.norviren.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.media.AudioManager;
import android.support.v4.media.session.MediaControllerCompat;
import android.net.nsd.NsdManager;
import android.net.nsd.NsdServiceInfo;
import android.view.Menu;

import androidx.preference.PreferenceManager;

import com.dalrato.norviren.AppRunner;
import com.dalrato.norviren.DacpRemote;
import com.dalrato.norviren.R;
import com.dalrato.norviren.activity.MainActivity;
import com.dalrato.norviren.RtspClient;
import app.media.Keys;
import com.google.android.material.materialswitch.MaterialSwitch;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.DatagramSocket;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.net.InetAddress;
import java.net.Socket;
import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowNsdManager;

/**
 * The media service's jobs as the main screen and a sender on this machine reach them: the
 * toolbar's receiver switch, now-playing data from SET_PARAMETER, and remote control over DACP.
 */
@RunWith(RobolectricTestRunner.class)
public class MediaServiceTest {
    /**
     * Stored under RAOP_SERVER_NAME before launch; the registered service name must end with "@"
     * and this value.
     */
    static final String NAME = "Kitchen";

    AppRunner app;
    RtspClient rtsp;
    DatagramSocket control, timing;
    /**
     * Empty unless a test sets it before openSession, which hands it to the new client.
     */
    String[] senderHeaders = new String[0];
    MaterialSwitch toggle;

    @Before
    public void launch() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // commit writes synchronously, so the value is stored before the app launches.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("RAOP_SERVER_NAME", NAME).commit();
        app = AppRunner.launch();
        Menu menu = shadowOf(app.activity.get()).getOptionsMenu();
        toggle = (MaterialSwitch) menu.findItem(R.id.toggle_server).getActionView();
    }

    @After
    public void stop() throws IOException {
        for (java.io.Closeable closeable : new java.io.Closeable[]{rtsp, control, timing}) {
            if (closeable != null) {
                closeable.close();
            }
        }
        app.close();
        // The listening socket is let go shortly after the close completes.
        await(() -> !listening());
    }

    @Test
    public void toggleStartsAndStopsTheReceiver() throws Exception {
        // Port 5000 must be free before the switch is turned on.
        assertTrue(!listening());
        toggle.setChecked(true);
        NsdServiceInfo registered = awaitRegistration();
        assertTrue(registered.getServiceName().endsWith("@" + NAME));
        assertEquals("_raop._tcp", registered.getServiceType());
        assertEquals(5000, registered.getPort());
        assertTrue(listening());

        toggle.setChecked(false);
        await(() -> !listening());
        // Turning off must also withdraw the registration, not only close the port.
        await(() -> shadowNsd().getRegisteredServiceInfo(app.service.get().server) == null);
    }

    @Test
    public void senderMetadataArtAndProgressReachSessionAndNotification() throws Exception {
        toggle.setChecked(true);
        awaitRegistration();
        MediaControllerCompat controller = new MediaControllerCompat(RuntimeEnvironment.getApplication(),
                app.service.get().getSessionToken());
        openSession();

        ByteArrayOutputStream items = new ByteArrayOutputStream();
        items.write(dmap("minm", "Blue Train".getBytes(StandardCharsets.UTF_8)));
        items.write(dmap("asar", "John Coltrane".getBytes(StandardCharsets.UTF_8)));
        items.write(dmap("asal", "Blue Train (1957)".getBytes(StandardCharsets.UTF_8)));
        // The minm, asar and asal items inside an mlit container give title, artist and album, as
        // the asserts below check.
        assertEquals(200, rtsp.request("SET_PARAMETER", "application/x-dmap-tagged", dmap("mlit", items.toByteArray())).status);
        Bitmap image = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        image.eraseColor(Color.RED);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        image.compress(Bitmap.CompressFormat.PNG, 100, png);
        assertEquals(200, rtsp.request("SET_PARAMETER", "image/png", png.toByteArray()).status);
        // Progress values count frames at 44100 Hz: start 88200, current 10 s later, end 200 s
        // after start. So the duration is expected as 200000 ms and the position at 10 s or more.
        long start = 88200L;
        assertEquals(200, rtsp.request("SET_PARAMETER", "text/parameters",
                ("progress: " + start + "/" + (start + 44100L * 10) + "/" + (start + 44100L * 200) + "\r\n").getBytes(StandardCharsets.US_ASCII)).status);

        await(() -> controller.getMetadata() != null
                && "Blue Train".equals(controller.getMetadata().getString(MediaMetadataCompat.METADATA_KEY_TITLE))
                && controller.getMetadata().getBitmap(MediaMetadataCompat.METADATA_KEY_ART) != null
                && controller.getMetadata().getLong(MediaMetadataCompat.METADATA_KEY_DURATION) == 200000L);
        MediaMetadataCompat metadata = controller.getMetadata();
        assertEquals("John Coltrane", metadata.getString(MediaMetadataCompat.METADATA_KEY_ARTIST));
        assertEquals("Blue Train (1957)", metadata.getString(MediaMetadataCompat.METADATA_KEY_ALBUM));
        PlaybackStateCompat state = controller.getPlaybackState();
        // The upper bound leaves room for time passing after the progress was set.
        assertTrue(state.getPosition() >= 10000L && state.getPosition() < 20000L);

        ShadowNotificationManager notifications = shadowOf(RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class));
        await(() -> notifications.getAllNotifications().stream().anyMatch(n ->
                "Blue Train".equals(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TITLE)))
                        && String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT)).contains("John Coltrane")
                        && n.getLargeIcon() != null));
        // A tap on it opens the session's activity, the main screen.
        assertEquals(MainActivity.class.getName(), shadowOf(notification().contentIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void remoteControlReachesTheSendersDacpService() throws Exception {
        try (DacpRemote remote = new DacpRemote()) {

            toggle.setChecked(true);
            awaitRegistration();
            // The Active-Remote value is expected to end every DACP request path awaited below.
            senderHeaders = new String[]{"DACP-ID", "A1B2C3D4E5F60708", "Active-Remote", "1986535575"};
            openSession();

            // The sender's remote is found and resolved through NsdManager.
            remote.announce("A1B2C3D4E5F60708");
            // activeServer is set once the announced remote has been resolved.
            await(() -> app.service.get().activeServer != null);

            MediaControllerCompat controller = new MediaControllerCompat(RuntimeEnvironment.getApplication(),
                    app.service.get().getSessionToken());
            MediaControllerCompat.TransportControls controls = controller.getTransportControls();
            // Each transport control is expected as one /ctrl-int/1/ command path.
            controls.skipToNext();
            remote.await("/ctrl-int/1/nextitem 1986535575");
            controls.skipToPrevious();
            remote.await("/ctrl-int/1/previtem 1986535575");
            controls.pause();
            remote.await("/ctrl-int/1/pause 1986535575");
            controls.sendCustomAction(Keys.CUSTOM_ACTION_PLAY_PAUSE, null);
            remote.await("/ctrl-int/1/playpause 1986535575");
            controls.sendCustomAction(Keys.CUSTOM_ACTION_VOLUME_UP, null);
            remote.await("/ctrl-int/1/volumeup 1986535575");
            controls.sendCustomAction(Keys.CUSTOM_ACTION_VOLUME_DOWN, null);
            remote.await("/ctrl-int/1/volumedown 1986535575");
            controls.sendCustomAction(Keys.CUSTOM_ACTION_MUTE_TOGGLE, null);
            remote.await("/ctrl-int/1/mutetoggle 1986535575");
            controls.fastForward();
            remote.await("/ctrl-int/1/beginff 1986535575");
            controls.rewind();
            remote.await("/ctrl-int/1/beginrew 1986535575");

            // Another app's passing audio focus pauses the sender, which resumes when the focus is back.
            AudioManager.OnAudioFocusChangeListener focus = shadowOf(RuntimeEnvironment.getApplication()
                    .getSystemService(AudioManager.class)).getLastAudioFocusRequest().listener;
            // Clears earlier requests so the pause awaited next can only come from the focus loss.
            remote.requests.clear();
            focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
            remote.await("/ctrl-int/1/pause 1986535575");
            focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
            remote.await("/ctrl-int/1/play 1986535575");

            // The notification's buttons reach the session as media buttons.
            remote.requests.clear();
            // Waits until the latest notification carries an action titled with the skip-next
            // name.
            await(() -> notificationAction(R.string.action_name_skip_next) != null);
            notificationAction(R.string.action_name_skip_next).actionIntent.send();
            remote.await("/ctrl-int/1/nextitem 1986535575");

            // Closing all clients ends the sender's RTSP connection.
            controls.sendCustomAction(Keys.CUSTOM_ACTION_CLOSE_ALL_CLIENTS, null);
            awaitClosed();
        }
    }

    @Test
    public void dismissingTheNotificationClosesTheServer() throws Exception {
        toggle.setChecked(true);
        awaitRegistration();
        await(() -> notification() != null);
        // The delete intent is what dismissing the notification sends.
        notification().deleteIntent.send();
        await(() -> !listening());
    }

    Notification notification() {
        List<Notification> posted = shadowOf(RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class)).getAllNotifications();
        // The most recently posted notification, or null when none is posted.
        return posted.isEmpty() ? null : posted.get(posted.size() - 1);
    }

    Notification.Action notificationAction(int title) {
        Notification notification = notification();
        String name = RuntimeEnvironment.getApplication().getString(title);
        // null when there is no notification, it has no actions, or no action title equals the
        // string.
        return notification == null || notification.actions == null ? null : java.util.Arrays.stream(notification.actions)
                .filter(action -> name.contentEquals(action.title)).findFirst().orElse(null);
    }

    @Test
    public void closeAllClientsShortcutIsPublishedAndClosesTheClients() throws Exception {
        toggle.setChecked(true);
        awaitRegistration();
        openSession();
        Context context = RuntimeEnvironment.getApplication();
        // The shortcut is published only after a client session exists, so the test waits for it.
        await(() -> androidx.core.content.pm.ShortcutManagerCompat.getDynamicShortcuts(context).stream()
                .anyMatch(shortcut -> shortcut.getId().equals("close_all_clients")));
        androidx.core.content.pm.ShortcutInfoCompat shortcut = androidx.core.content.pm.ShortcutManagerCompat
                .getDynamicShortcuts(context).stream().filter(info -> info.getId().equals("close_all_clients")).findFirst().get();

        // Tapping the shortcut brings the main screen back with the shortcut's intent.
        app.activity.newIntent(shortcut.getIntent());
        awaitClosed();
    }

    /** Waits until the server has closed the sender's RTSP connection; a read time-out means still open. */
    void awaitClosed() throws IOException {
        // A 50 ms read timeout keeps each poll short. End of stream means closed, a timeout means
        // still open, and any other IOException is taken as closed.
        rtsp.socket.setSoTimeout(50);
        await(() -> {
            try {
                return rtsp.socket.getInputStream().read() < 0;
            } catch (java.net.SocketTimeoutException e) {
                return false;
            } catch (IOException e) {
                return true;
            }
        });
    }

    /** A sender's session up to RECORD, on the server's port. */
    void openSession() throws IOException {
        rtsp = new RtspClient(5000);
        rtsp.senderHeaders = senderHeaders;
        String sdp = "v=0\r\no=iTunes 1 0 IN IP4 127.0.0.1\r\ns=iTunes\r\nc=IN IP4 127.0.0.1\r\nt=0 0\r\n"
                + "m=audio 0 RTP/AVP 96\r\na=rtpmap:96 L16/44100/2\r\n";
        // OPTIONS must answer 200 before ANNOUNCE is sent.
        assertEquals(200, rtsp.request("OPTIONS", null, null).status);
        assertEquals(200, rtsp.request("ANNOUNCE", "application/sdp", sdp.getBytes(StandardCharsets.US_ASCII)).status);
        control = new DatagramSocket(0, InetAddress.getLoopbackAddress());
        timing = new DatagramSocket(0, InetAddress.getLoopbackAddress());
        assertEquals(200, rtsp.request("SETUP", null, null, "Transport", "RTP/AVP/UDP;unicast;interleaved=0-1;mode=record;control_port="
                + control.getLocalPort() + ";timing_port=" + timing.getLocalPort()).status);
        assertEquals(200, rtsp.request("RECORD", null, null, "RTP-Info", "seq=0;rtptime=0").status);
    }

    static byte[] dmap(String tag, byte[] content) {
        // A 4-byte tag, a 4-byte big-endian length, then the content; "minm" with 10 bytes of
        // content gives 18 bytes.
        return ByteBuffer.allocate(8 + content.length).put(tag.getBytes(StandardCharsets.US_ASCII)).putInt(content.length)
                .put(content).array();
    }

    ShadowNsdManager shadowNsd() {
        return shadowOf(RuntimeEnvironment.getApplication().getSystemService(NsdManager.class));
    }

    NsdServiceInfo awaitRegistration() {
        // The server must exist before its registration can be looked up.
        await(() -> app.service.get().server != null && shadowNsd().getRegisteredServiceInfo(app.service.get().server) != null);
        return shadowNsd().getRegisteredServiceInfo(app.service.get().server);
    }

    static boolean listening() {
        // A successful connect means something accepts on port 5000; try-with-resources closes the
        // socket at once.
        try (Socket socket = new Socket(InetAddress.getLoopbackAddress(), 5000)) {
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /** Runs the main looper and background threads until the condition holds, for at most 10 s. */
    static void await(BooleanSupplier condition) {
        // Fails with the fixed message after 10 s.
        AppRunner.await(Duration.ofSeconds(10), () -> "condition not met in time", condition);
    }
}
