// Stands in for datatransport's TransportContext: the backend and priority events are sent with.
package app.transport;

public final class Request {
	public final String backendName;
	public final int priority;

	public Request(String backendName, int priority) {
		this.backendName = backendName;
		this.priority = priority;
	}
}
