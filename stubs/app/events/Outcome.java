// Stands in for datatransport's internal outcome of a scheduled upload: the status of one attempt.
package app.events;

public final class Outcome {
	public enum Status {
		OK, TRANSIENT_ERROR, FATAL_ERROR, INVALID_PAYLOAD
	}

	public final Status status;
	public final long nextRequestWaitMillis;

	public Outcome(Status status, long nextRequestWaitMillis) {
		this.status = status;
		this.nextRequestWaitMillis = nextRequestWaitMillis;
	}
}
