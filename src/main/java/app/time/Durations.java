/*
 * Null fallback for Duration values: the given duration, or the default when it is null.
 */
package app.time;

import java.time.Duration;

public final class Durations {

	private Durations() {
	}

	public static Duration orDefault(Duration duration, Duration defaultDuration) {
		return duration != null ? duration : defaultDuration;
	}
}
