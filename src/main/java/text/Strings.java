/*
 * Appends both values to the caller's builder, returning its entire content.
 */
package text;

public final class Strings {

	private Strings() {
	}

	public static String concat(StringBuilder builder, Object first, String second) {
		return builder.append(first).append(second).toString();
	}
}
