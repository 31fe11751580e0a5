package app.buffer;

import java.time.Duration;

/**
 * Defaults of the buffer pool settings.
 */
public final class PoolDefaults {
    /** How long an idle buffer is kept when no other time is set. */
    public static final Duration DEFAULT_DURATION = Duration.ofMinutes(30);

    public static final int DEFAULT_MAXIMUM_BUFFER_COUNT = 8;

    private PoolDefaults() {
    }
}
