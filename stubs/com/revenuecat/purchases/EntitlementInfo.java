// Stands in for com.revenuecat.purchases.EntitlementInfo.
package com.revenuecat.purchases;

public final class EntitlementInfo {
	public final String identifier;
	private final boolean active;

	public EntitlementInfo(String identifier, boolean active) {
		this.identifier = identifier;
		this.active = active;
	}

	public boolean isActive() {
		return active;
	}
}
