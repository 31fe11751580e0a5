/*
 * Joins two strings; a null operand appears as the text null.
 */
package text;

public final class StringUtil {

	private StringUtil() {
	}

	public static String concat(String first, String second) {
		return first + second;
	}
}
