/*
 * Wraps TextUtils: every String test delegates to hasText, and isEqual compares null-safely.
 */
package text;

import android.text.TextUtils;

/**
 * Null-or-empty tests on text.
 */
public final class StringChecker {

	private StringChecker() {
	}

	public static boolean hasText(CharSequence text) {
		return !TextUtils.isEmpty(text);
	}

	public static boolean isNotEmpty(String text) {
		return hasText(text);
	}

	public static boolean isValid(String text) {
		return hasText(text);
	}

	public static boolean isValidName(String text) {
		return hasText(text);
	}

	/**
	 * True when both are null, or when both hold the same characters.
	 */
	public static boolean isEqual(CharSequence a, CharSequence b) {
		return TextUtils.equals(a, b);
	}
}
