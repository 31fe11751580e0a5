// Stands in for com.revenuecat.purchases.Offerings.
package com.revenuecat.purchases;

import java.util.Collections;
import java.util.Map;

public final class Offerings {
	private final Offering current;
	private final Map<String, Offering> all;

	public Offerings(Offering current, Map<String, Offering> all) {
		this.current = current;
		this.all = Collections.unmodifiableMap(all);
	}

	/** The offering to show; null when there is none. */
	public Offering getCurrent() {
		return current;
	}

	public Map<String, Offering> getAll() {
		return all;
	}
}
