package app.config;

import java.util.function.Supplier;

/**
 * Supplies the exception for a value the service needs and does not have (kind names the call
 * site).
 */
public final class ExceptionSuppliers implements Supplier<IllegalStateException> {
	public final int kind;

	public ExceptionSuppliers(int kind) {
		this.kind = kind;
	}

	@Override
	public IllegalStateException get() {
		return new IllegalStateException("Missing value (" + kind + ")");
	}
}
