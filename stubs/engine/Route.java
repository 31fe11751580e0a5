// Stands in for a function id of the measurement rule interpreter.
package engine;

public final class Route {
	public final int id;

	public Route(int id) {
		this.id = id;
	}
}
