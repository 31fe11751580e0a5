/*
 * Holds Netty HttpMethod constants for every request a RAOP sender issues, so callers name them in
 * one place; most are the RtspMethods objects themselves, and POST is HTTP's.
 */
package rtsp;

import org.jboss.netty.handler.codec.http.HttpMethod;
import org.jboss.netty.handler.codec.rtsp.RtspMethods;

/**
 * The RTSP methods a RAOP sender uses; FLUSH and POST are not in RtspMethods.
 */
public final class RaopMethods {
    public static final HttpMethod ANNOUNCE = RtspMethods.ANNOUNCE;
    public static final HttpMethod SETUP = RtspMethods.SETUP;
    public static final HttpMethod RECORD = RtspMethods.RECORD;
    /**
     * A new HttpMethod built from the bare name, so FLUSH requests carry that verb like the other
     * constants.
     */
    public static final HttpMethod FLUSH = new HttpMethod("FLUSH");
    public static final HttpMethod TEARDOWN = RtspMethods.TEARDOWN;
    public static final HttpMethod POST = HttpMethod.POST;
    public static final HttpMethod GET_PARAMETER = RtspMethods.GET_PARAMETER;
    public static final HttpMethod SET_PARAMETER = RtspMethods.SET_PARAMETER;

    private RaopMethods() {
    }
}
