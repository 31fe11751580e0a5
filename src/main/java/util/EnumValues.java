package util;

import gate.ResourceGate;

/**
 * The int-coded enums R8 left in MessageCallbacks (see ResourceGate).
 */
public final class EnumValues {

	private EnumValues() {
	}

	public static int[] values(int count) {
		return ResourceGate.values(count);
	}

	public static int ordinal(int value) {
		return ResourceGate.ordinal(value);
	}
}
