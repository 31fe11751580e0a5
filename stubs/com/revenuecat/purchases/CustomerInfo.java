// Stands in for com.revenuecat.purchases.CustomerInfo.
package com.revenuecat.purchases;

public final class CustomerInfo {
	private final EntitlementInfos entitlements;

	public CustomerInfo(EntitlementInfos entitlements) {
		this.entitlements = entitlements;
	}

	public EntitlementInfos getEntitlements() {
		return entitlements;
	}
}
