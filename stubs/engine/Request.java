// Stands in for a value of the measurement library's rule interpreter (a node it evaluates).
package engine;

public class Request {
	public final Object value;

	public Request(Object value) {
		this.value = value;
	}
}
