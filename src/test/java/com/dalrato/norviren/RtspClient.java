/*
 * Speaks RTSP/1.0 to the receiver over one loopback socket. request writes the request line, a
 * rising CSeq, the sender's headers, the call's headers, a Content-Type if given and
 * Content-Length, then reads the status line, headers and exactly Content-Length body bytes.
 * Responses are read straight from the shared stream, so requests must be made one after another
 * and not from several threads.
 */
package com.dalrato.norviren;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.TreeMap;

/** A sender's RTSP connection to the receiver on loopback; each request waits for its response. */
public final class RtspClient implements Closeable {
    public final Socket socket;
    /** Header name/value pairs sent with every request, such as the sender's DACP-ID and Active-Remote. */
    public String[] senderHeaders = new String[0];
    /**
     * Pre-incremented in request, so the first request carries CSeq 1.
     */
    int cseq;

    public RtspClient(int port) throws IOException {
        socket = new Socket(InetAddress.getLoopbackAddress(), port);
        // A response that never comes raises a SocketTimeoutException after 10 s instead of
        // hanging the test.
        socket.setSoTimeout(10000);
    }

    public static final class Response {
        public int status;
        /**
         * Case-insensitive, so the Content-Length lookup below finds the header whatever case the
         * receiver sends.
         */
        public final Map<String, String> headers = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
        public byte[] body;

        public String text() {
            return new String(body, StandardCharsets.UTF_8);
        }
    }

    public Response request(String method, String contentType, byte[] body, String... headers) throws IOException {
        return request(method, "rtsp://127.0.0.1/1", contentType, body, headers);
    }

    public Response request(String method, String uri, String contentType, byte[] body, String... headers) throws IOException {
        StringBuilder text = new StringBuilder(method + " " + uri + " RTSP/1.0\r\nCSeq: " + (++cseq) + "\r\n");
        // Pairs are read two at a time and a trailing unpaired name is skipped: {"DACP-ID", "A",
        // "X"} writes only "DACP-ID: A".
        for (String[] pairs : new String[][]{senderHeaders, headers}) {
            for (int index = 0; index + 1 < pairs.length; index += 2) {
                text.append(pairs[index]).append(": ").append(pairs[index + 1]).append("\r\n");
            }
        }
        if (contentType != null) {
            text.append("Content-Type: ").append(contentType).append("\r\n");
        }
        // A null body is sent as Content-Length: 0.
        byte[] content = body == null ? new byte[0] : body;
        text.append("Content-Length: ").append(content.length).append("\r\n\r\n");
        OutputStream out = socket.getOutputStream();
        out.write(text.toString().getBytes(StandardCharsets.UTF_8));
        out.write(content);
        out.flush();

        InputStream in = socket.getInputStream();
        Response response = new Response();
        // The status is the second space-separated token: "RTSP/1.0 200 OK" gives 200.
        response.status = Integer.parseInt(readLine(in).split(" ")[1]);
        for (String line = readLine(in); !line.isEmpty(); line = readLine(in)) {
            int colon = line.indexOf(':');
            response.headers.put(line.substring(0, colon).trim(), line.substring(colon + 1).trim());
        }
        // Without Content-Length the body is empty; if the connection ends early, readNBytes
        // returns fewer bytes.
        response.body = in.readNBytes(Integer.parseInt(response.headers.getOrDefault("Content-Length", "0")));
        return response;
    }

    public static String readLine(InputStream in) throws IOException {
        StringBuilder line = new StringBuilder();
        // Reads a byte at a time, so nothing past the line is buffered away from the later
        // readNBytes; CR is dropped, LF ends the line, and end of stream before LF throws.
        for (int c = in.read(); c != '\n'; c = in.read()) {
            if (c < 0) {
                throw new IOException("connection closed");
            }
            if (c != '\r') {
                line.append((char) c);
            }
        }
        return line.toString();
    }

    @Override
    public void close() throws IOException {
        socket.close();
    }
}
