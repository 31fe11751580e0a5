// Stands in for com.revenuecat.purchases.Package: one purchasable product of an offering.
package com.revenuecat.purchases;

import com.revenuecat.purchases.models.StoreProduct;

public final class Package {
	public final String identifier;
	private final StoreProduct product;

	public Package(String identifier, StoreProduct product) {
		this.identifier = identifier;
		this.product = product;
	}

	public StoreProduct getProduct() {
		return product;
	}
}
