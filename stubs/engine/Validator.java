// Stands in for the measurement rule interpreter's check of a scope before a call runs.
package engine;

import runtime.RequestBuilder;

public final class Validator {
	private Validator() {
	}

	public static void validate(RequestBuilder scope) {
		if (scope == null) {
			throw new IllegalStateException("No scope to evaluate in");
		}
	}
}
