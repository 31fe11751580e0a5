/*
 * Stands up a loopback HTTP endpoint for a test and lets the app's DNS-SD lookup find it. The
 * constructor starts a thread that accepts one connection at a time, reads its request line and
 * headers, records one entry in requests and replies with an empty body. announce feeds the
 * Robolectric NsdManager shadow a found service and then a resolved one whose port is this
 * socket's, so it must run after the app has started browsing. await polls requests from the test
 * thread, and close ends the accept loop.
 */
package com.dalrato.norviren;

import static org.robolectric.Shadows.shadowOf;

import android.net.nsd.NsdManager;
import android.net.nsd.NsdServiceInfo;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNsdManager;

/**
 * A sender's DACP remote on loopback: an HTTP server that answers every request with 204 and keeps
 * each request's path, query and Active-Remote header, found by the receiver through NsdManager.
 */
public final class DacpRemote implements Closeable {
    /**
     * Written by the accept thread while await reads it from the test thread, hence the
     * copy-on-write list; each entry is the request target with any scheme and host stripped, a
     * space, then the Active-Remote value, or nothing after the space when that header is absent.
     */
    public final List<String> requests = new CopyOnWriteArrayList<>();
    /**
     * Port 0 lets the system pick a free port, which announce reads back through getLocalPort; the
     * socket accepts only loopback connections.
     */
    final ServerSocket socket = new ServerSocket(0, 10, InetAddress.getLoopbackAddress());

    public DacpRemote() throws IOException {
        new Thread(() -> {
            while (!socket.isClosed()) {
                try (Socket connection = socket.accept()) {
                    // A client that connects but never finishes its headers makes readLine throw
                    // after 5 s; the catch swallows that and the loop takes the next connection.
                    connection.setSoTimeout(5000);
                    BufferedReader in = new BufferedReader(new InputStreamReader(connection.getInputStream(), StandardCharsets.US_ASCII));
                    String line = in.readLine();
                    String activeRemote = "";
                    for (String header = in.readLine(); header != null && !header.isEmpty(); header = in.readLine()) {
                        // Header names match in any case; 14 is the length of "active-remote:", so
                        // the substring keeps only the value.
                        if (header.toLowerCase().startsWith("active-remote:")) {
                            activeRemote = header.substring(14).trim();
                        }
                    }
                    requests.add(line.split(" ")[1].replaceFirst("^\\w+://[^/]*", "") + " " + activeRemote);
                    connection.getOutputStream().write("HTTP/1.1 204 No Content\r\nContent-Length: 0\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
                } catch (IOException e) {
                    // the next connection, or the end
                }
            }
        }).start();
    }

    /** Answers the receiver's DNS-SD browse for the sender with the given DACP-ID, and resolves it here. */
    public void announce(String dacpId) {
        ShadowNsdManager nsd = shadowOf(RuntimeEnvironment.getApplication().getSystemService(NsdManager.class));
        // onServiceFound fired before the app registers a discovery listener would reach nobody,
        // so this waits for one.
        AppRunner.await(Duration.ofSeconds(10), () -> "no DACP discovery", () -> !nsd.getDiscoveryListeners("_dacp._tcp").isEmpty());
        NsdServiceInfo found = new NsdServiceInfo();
        found.setServiceName("iTunes_Ctrl_" + dacpId);
        found.setServiceType("_dacp._tcp");
        // Every registered discovery listener hears the same found instance.
        nsd.getDiscoveryListeners("_dacp._tcp").forEach(listener -> listener.onServiceFound(found));
        // Resolve listeners are looked up by that found instance, so the same object is used here
        // and in the lookup below.
        AppRunner.await(Duration.ofSeconds(10), () -> "no DACP resolve", () -> !nsd.getResolveListeners(found).isEmpty());
        NsdServiceInfo resolved = new NsdServiceInfo();
        resolved.setServiceName(found.getServiceName());
        resolved.setServiceType("_dacp._tcp");
        resolved.setHost(InetAddress.getLoopbackAddress());
        resolved.setPort(socket.getLocalPort());
        nsd.getResolveListeners(found).forEach(listener -> listener.onServiceResolved(resolved));
    }

    /** Waits for a request with the path, query and Active-Remote given as "path?query remote". */
    public void await(String expected) {
        AppRunner.await(Duration.ofSeconds(10), () -> expected + " never reached the sender's DACP service, which got " + requests, () -> requests.contains(expected));
    }

    @Override
    public void close() throws IOException {
        // Closing makes the blocked accept throw and isClosed true, which ends the thread's loop.
        socket.close();
    }
}
