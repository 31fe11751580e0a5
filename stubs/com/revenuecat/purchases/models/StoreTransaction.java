// Stands in for com.revenuecat.purchases.models.StoreTransaction: a completed store purchase.
package com.revenuecat.purchases.models;

import java.util.Collections;
import java.util.List;

/**
 * Lacks RevenueCat's purchase time and purchase token.
 */
public final class StoreTransaction {
	private final String orderId;
	private final List<String> productIds;

	public StoreTransaction(String orderId, List<String> productIds) {
		this.orderId = orderId;
		this.productIds = Collections.unmodifiableList(productIds);
	}

	public String getOrderId() {
		return orderId;
	}

	public List<String> getProductIds() {
		return productIds;
	}
}
