// Stands in for com.revenuecat.purchases.models.StoreProduct.
package com.revenuecat.purchases.models;

public interface StoreProduct {
	String getDescription();

	Price getPrice();
}
