// Stands in for the measurement rule interpreter's scope: named values, looked up through the
// parent scopes.
package runtime;

import java.util.HashMap;
import java.util.Map;

import engine.Request;

public final class RequestBuilder {
	private final RequestBuilder parent;
	private final Map<String, Request> values = new HashMap<>();

	public RequestBuilder(RequestBuilder parent) {
		this.parent = parent;
	}

	public RequestBuilder createChild() {
		return new RequestBuilder(this);
	}

	public void set(String name, Request value) {
		values.put(name, value);
	}

	public Request get(String name) {
		Request value = values.get(name);
		return value != null || parent == null ? value : parent.get(name);
	}
}
