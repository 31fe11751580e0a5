// Stands in for datatransport's Uploader: reads and saves pending events through its client and
// reports dropped ones.
package app.upload;

import app.metrics.Failure;
import app.transport.Request;

public final class RemoteStore {
	public final Client client;
	public final Reporter reporter;

	public RemoteStore(Client client, Reporter reporter) {
		this.client = client;
		this.reporter = reporter;
	}

	public interface Client {
		Iterable fetch(Request request);

		Iterable fetchCached(Request request);

		void save(Iterable events);
	}

	public interface Reporter {
		void report(long count, Failure.Reason reason, String logSource);
	}
}
