/*
 * Each call to get returns Collections.emptySet(), which is immutable, so callers cannot add to
 * the result.
 */
package config;

import java.util.Collections;
import java.util.function.Supplier;

/**
 * Supplies an empty set.
 */
public final class SetSupplier implements Supplier {
	public final int kind;

	public SetSupplier(int kind) {
		this.kind = kind;
	}

	@Override
	public Object get() {
		return Collections.emptySet();
	}
}
