package config;

import java.util.function.Supplier;

/**
 * Supplies the exception for a value that should have been there (kind names the call site).
 */
public final class MissingValueException implements Supplier<IllegalStateException> {
	public final int kind;

	public MissingValueException(int kind) {
		this.kind = kind;
	}

	@Override
	public IllegalStateException get() {
		return new IllegalStateException("Missing value (" + kind + ")");
	}
}
