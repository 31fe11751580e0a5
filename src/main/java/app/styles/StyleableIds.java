/*
 * Two public int arrays; final fixes the references, not their elements.
 */
package app.styles;

public final class StyleableIds {
    public static final int[] FIRST_ATTRS = {2130969210, 2130969636};

    public static final int[] SECOND_ATTRS = {16842931, 2130969221, 2130969222, 2130969223, 2130969272, 2130969282, 2130969283};
}
