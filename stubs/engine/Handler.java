// Stands in for a function family of the measurement rule interpreter: the ids it serves
// (routes) and the call itself.
package engine;

import java.util.ArrayList;

import runtime.RequestBuilder;

public abstract class Handler {
	public final ArrayList<Route> routes = new ArrayList<>();

	public abstract Request invoke(String name, RequestBuilder scope, ArrayList args);
}
