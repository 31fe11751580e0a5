/*
 * Plays an RTSP sender against the receiver on loopback port 5000. start runs ANNOUNCE, SETUP and
 * RECORD through request, which keeps the last Transport header seen in transport; start reads the
 * receiver's audio port from that header. audio then sends RTP packets to that port from the
 * control socket, and text and metadata send SET_PARAMETER bodies over the same session. start
 * must run before audio, or audioPort is still 0.
 */
package com.dalrato.norviren.fragment;

import com.dalrato.norviren.RtspClient;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

/** A sender on this machine: an RTSP session against the receiver on loopback port 5000. */
final class Sender implements Closeable {
    final RtspClient rtsp = new RtspClient(5000);
    /**
     * Both sockets are bound to an ephemeral loopback port, and SETUP reports that port to the
     * receiver.
     */
    final DatagramSocket control, timing;
    int audioPort;
    /**
     * Holds the last Transport header of any response; request overwrites it only when a response
     * carries one.
     */
    String transport = "";

    Sender() throws IOException {
        // Name/value pairs for the RTSP client, set before any request is made.
        rtsp.senderHeaders = new String[]{"DACP-ID", "0123456789ABCDEF", "Active-Remote", "12345"};
        control = new DatagramSocket(0, InetAddress.getLoopbackAddress());
        timing = new DatagramSocket(0, InetAddress.getLoopbackAddress());
    }

    /** ANNOUNCE (16-bit PCM), SETUP and RECORD; returns the last status. */
    int start() throws IOException {
        String sdp = "v=0\r\no=iTunes 1 0 IN IP4 127.0.0.1\r\ns=iTunes\r\nc=IN IP4 127.0.0.1\r\nt=0 0\r\n"
                + "m=audio 0 RTP/AVP 96\r\na=rtpmap:96 L16/44100/2\r\n";
        int status = request("ANNOUNCE", "application/sdp", sdp.getBytes(StandardCharsets.UTF_8));
        if (status == 200) {
            // SETUP runs only after a 200 ANNOUNCE, so on failure the ANNOUNCE status is what
            // returns.
            status = request("SETUP", null, null, "Transport", "RTP/AVP/UDP;unicast;interleaved=0-1;mode=record;control_port="
                    + control.getLocalPort() + ";timing_port=" + timing.getLocalPort());
        }
        java.util.regex.Matcher port = java.util.regex.Pattern.compile("server_port=(\\d+)").matcher(transport);
        // Stays 0 when the Transport header has no server_port.
        audioPort = port.find() ? Integer.parseInt(port.group(1)) : 0;
        return status == 200 ? request("RECORD", null, null, "RTP-Info", "seq=0;rtptime=0") : status;
    }

    /** One RTP packet of 352 audible 16-bit stereo frames at the given timestamp. */
    void audio(int seq, long timestamp) throws IOException {
        // A 12-byte header plus 352 frames × 2 channels × 2 bytes, 1420 bytes in all.
        ByteBuffer packet = ByteBuffer.allocate(12 + 352 * 4);
        // The RTP header: version 2, payload type 96 as the SDP's rtpmap declares, then sequence
        // number, 32-bit timestamp and SSRC.
        packet.put((byte) 0x80).put((byte) 96).putShort((short) seq).putInt((int) timestamp).putInt(0x12345678);
        while (packet.hasRemaining()) {
            // Each sample is derived from its byte offset and written big-endian, ByteBuffer's
            // default. The first, at offset 12, is 12×31−8000 = −7628; later values pass 32767 and
            // wrap in the short cast.
            packet.putShort((short) (packet.position() * 31 - 8000));
        }
        control.send(new java.net.DatagramPacket(packet.array(), packet.capacity(), InetAddress.getLoopbackAddress(), audioPort));
    }

    int text(String parameters) throws IOException {
        return request("SET_PARAMETER", "text/parameters", parameters.getBytes(StandardCharsets.UTF_8));
    }

    /** DMAP-tagged metadata: an mlit listing item holding the given tag/value pairs (text, or a 1-, 2- or 4-byte number). */
    int metadata(Object... tagsAndValues) throws IOException {
        ByteArrayOutputStream items = new ByteArrayOutputStream();
        // Walks the arguments in pairs, so an odd trailing element is ignored.
        for (int index = 0; index + 1 < tagsAndValues.length; index += 2) {
            Object value = tagsAndValues[index + 1];
            // A Short or Integer value is written big-endian. Any value that is not a Byte, Short
            // or Integer must be a String, or the cast throws ClassCastException.
            items.writeBytes(tag((String) tagsAndValues[index], value instanceof Byte ? new byte[] {(Byte) value} : value instanceof Short ? ByteBuffer.allocate(2).putShort((Short) value).array()
                    : value instanceof Integer ? ByteBuffer.allocate(4).putInt((Integer) value).array() : ((String) value).getBytes(StandardCharsets.UTF_8)));
        }
        return request("SET_PARAMETER", "application/x-dmap-tagged", tag("mlit", items.toByteArray()));
    }

    static byte[] tag(String name, byte[] value) {
        // Lays out a 4-byte name, a 4-byte big-endian length and the value; "minm" with 10 bytes
        // gives 18 bytes. A name that is not 4 ASCII bytes breaks this layout.
        return ByteBuffer.allocate(8 + value.length).put(name.getBytes(StandardCharsets.US_ASCII)).putInt(value.length).put(value).array();
    }

    int request(String method, String contentType, byte[] content, String... headers) throws IOException {
        RtspClient.Response response = rtsp.request(method, contentType, content, headers);
        transport = response.headers.getOrDefault("Transport", transport);
        return response.status;
    }

    @Override
    public void close() throws IOException {
        rtsp.close();
        control.close();
        timing.close();
    }
}
