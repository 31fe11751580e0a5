// Stands in for the measurement rule interpreter's hook that gives a call its own scope.
package engine;

import runtime.RequestBuilder;

public interface Interceptor {
	RequestBuilder prepareRequest(Request request);
}
