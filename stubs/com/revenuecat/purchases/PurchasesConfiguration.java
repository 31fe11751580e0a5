// Stands in for com.revenuecat.purchases.PurchasesConfiguration (and its Builder).
package com.revenuecat.purchases;

import android.content.Context;

public final class PurchasesConfiguration {
	public final Context context;
	public final String apiKey;

	PurchasesConfiguration(Builder builder) {
		context = builder.context;
		apiKey = builder.apiKey;
	}

	public static final class Builder {
		private final Context context;
		private final String apiKey;

		public Builder(Context context, String apiKey) {
			this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
			this.apiKey = apiKey;
		}

		public PurchasesConfiguration build() {
			return new PurchasesConfiguration(this);
		}
	}
}
