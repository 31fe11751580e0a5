// Stands in for datatransport's SynchronizationGuard: runs a critical section under the store's lock.
package app.sync;

public final class ResultCallbacks {
	private final Object lock = new Object();

	public Object runCriticalSection(Callback section) {
		synchronized (lock) {
			return section.execute();
		}
	}

	public interface Callback {
		Object execute();
	}
}
