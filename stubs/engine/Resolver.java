// Stands in for the measurement rule interpreter's resolver of names: a call is looked up in the
// scope by name.
package engine;

import java.util.ArrayList;

import runtime.RequestBuilder;

public final class Resolver extends Handler {
	public final int kind;

	public Resolver(int kind) {
		this.kind = kind;
	}

	@Override
	public Request invoke(String name, RequestBuilder scope, ArrayList args) {
		Request value = scope.get(name);
		if (value == null) {
			throw new IllegalArgumentException("Unknown function: " + name);
		}
		return value;
	}
}
