// Stands in for datatransport's internal listener fan-out: an outcome handed to listeners.
package app.events;

public final class ForkCallbacks {
	private ForkCallbacks() {
	}

	public interface Listener {
		void dispatchTo(Outcome outcome);
	}
}
