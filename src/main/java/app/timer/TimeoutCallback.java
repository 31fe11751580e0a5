/*
 * A one-method callback, onTimeout, taking no arguments and giving no result.
 */
package app.timer;

public interface TimeoutCallback {
	void onTimeout();
}
