package gate;

/**
 * Enums that R8 turned into ints: a value is its ordinal plus one (0 stands for null), and the
 * values of an enum of n constants are 1..n.
 */
public final class ResourceGate {

	private ResourceGate() {
	}

	public static int ordinal(int value) {
		if (value == 0) {
			throw new NullPointerException();
		}
		return value - 1;
	}

	public static int[] values(int count) {
		int[] values = new int[count];
		for (int i = 0; i < count; i++) {
			values[i] = i + 1;
		}
		return values;
	}
}
