// Stands in for com.revenuecat.purchases.PurchaseParams (and its Builder): what to buy, and from
// which activity.
package com.revenuecat.purchases;

import android.app.Activity;

public final class PurchaseParams {
	public final Activity activity;
	public final Package packageToPurchase;

	PurchaseParams(Builder builder) {
		activity = builder.activity;
		packageToPurchase = builder.packageToPurchase;
	}

	public static final class Builder {
		private final Activity activity;
		private final Package packageToPurchase;

		public Builder(Activity activity, Package packageToPurchase) {
			this.activity = activity;
			this.packageToPurchase = packageToPurchase;
		}

		public PurchaseParams build() {
			return new PurchaseParams(this);
		}
	}
}
