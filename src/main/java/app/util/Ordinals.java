package app.util;

import gate.ResourceGate;

/**
 * The ordinal of an enum value R8 turned into an int (see ResourceGate).
 */
public final class Ordinals {

	private Ordinals() {
	}

	public static int ordinal(int value) {
		return ResourceGate.ordinal(value);
	}
}
