// Stands in for datatransport's LogEventDropped: why events were dropped (the constant names are
// spelled as the reporting code names them).
package app.metrics;

public final class Failure {
	private Failure() {
	}

	public enum Reason {
		REASON_UNKNOWN, MESSAGE_TOO_OLD, CACHE_FULL, PAYLOAD_TOO_BIG, MAX_RETRIES_REACHED, INVALID_PAYLOD, SERVER_ERROR
	}
}
