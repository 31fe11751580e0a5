/*
 * Holds one shared zero-length String array constant; the class cannot be instantiated.
 */
package arrays;

public final class EmptyArrays {

	public static final String[] STRINGS = new String[0];

	private EmptyArrays() {
	}
}
