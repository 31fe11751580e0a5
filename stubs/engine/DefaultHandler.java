// Stands in for one of the measurement rule interpreter's built-in function families (kind picks
// which). A call evaluates to its first argument; none gives an empty value.
package engine;

import java.util.ArrayList;

import runtime.RequestBuilder;

public final class DefaultHandler extends Handler {
	public final int kind;

	public DefaultHandler(int kind) {
		this.kind = kind;
	}

	@Override
	public Request invoke(String name, RequestBuilder scope, ArrayList args) {
		return args == null || args.isEmpty() ? new Request(null) : (Request) args.get(0);
	}
}
