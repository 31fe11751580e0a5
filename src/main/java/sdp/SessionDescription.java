package sdp;

import java.util.regex.Pattern;

/**
 * SDP (RFC 4566) lines: a one-letter type, '=', then the value.
 */
public final class SessionDescription {
    public static final Pattern LINE_PATTERN = Pattern.compile("^([a-z])=(.*?)\\r?$");

    private SessionDescription() {
    }
}
