// Stands in for com.google.firebase.inject.Deferred: a dependency that may become available later;
// each handler is called with its provider once it is.
package inject;


public interface Deferred<T> {
	void whenAvailable(Handler<T> handler);

	interface Handler<T> {
		void handle(Provider<T> provider);
	}
}
