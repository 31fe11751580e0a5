// Stands in for the datatransport SQLite event store's shared pieces: the default payload
// encoding, and the function type its cursor readers implement.
package persistence;

import event.Encoding;

public final class EventStore {
	public static final Encoding defaultEncoding = new Encoding("proto");

	private EventStore() {
	}

	public interface Function {
		Object apply(Object input);
	}
}
