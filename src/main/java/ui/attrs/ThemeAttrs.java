/*
 * Holds one fixed integer array, shared and kept in the order given.
 */
package ui.attrs;

public final class ThemeAttrs {
	public static final int[] attrs = new int[] {
			16842948, 16842987, 16842993, 2130969058,
			2130969059, 2130969060, 2130969061,
			2130969062, 2130969220, 2130969538, 2130969602, 2130969618
	};
}
