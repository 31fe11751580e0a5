// Stands in for com.revenuecat.purchases.models.Price.
package com.revenuecat.purchases.models;

/**
 * Lacks RevenueCat's amountMicros and currencyCode.
 */
public final class Price {
	private final String formatted;

	public Price(String formatted) {
		this.formatted = formatted;
	}

	public String getFormatted() {
		return formatted;
	}
}
