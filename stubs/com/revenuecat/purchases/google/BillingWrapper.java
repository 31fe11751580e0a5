// Stands in for RevenueCat's internal Play Billing wrapper. There is no Play Billing service here:
// connecting fails with BILLING_UNAVAILABLE, and every request is answered with that result and no
// items. The static methods are the bodies of its deferred calls (BillingTask, listeners).
package com.revenuecat.purchases.google;

import android.util.Log;

import com.android.billingclient.api.BillingResult;

import java.util.Collections;
import java.util.Date;
import java.util.List;

import app.compat.ResultCallback;
import purchase.PurchaseParams2;
import store.BillingSource;

public final class BillingWrapper {
	private static final String TAG = "BillingWrapper";
	static final BillingResult UNAVAILABLE = new BillingResult(BillingResult.BILLING_UNAVAILABLE,
			"Billing service unavailable on device.");

	private boolean connected;

	/** Starts the connection to the billing service, which is not there. */
	public static void f(BillingWrapper wrapper) {
		synchronized (wrapper) {
			wrapper.connected = false;
		}
		Log.w(TAG, "Billing setup failed: " + UNAVAILABLE.getDebugMessage());
	}

	/** Ends the connection. */
	public static void i(BillingWrapper wrapper) {
		synchronized (wrapper) {
			wrapper.connected = false;
		}
	}

	/** Answers a waiting request. */
	public static void k(BillingSource source) {
		source.complete(UNAVAILABLE, Collections.emptyList());
	}

	/** Passes a query result on to the caller's callback. */
	public static void h(BillingWrapper wrapper, String productType, Date requestTime, ResultCallback callback,
			PurchaseParams2 params, BillingResult result, List items) {
		Log.d(TAG, "Query for " + productType + " (" + params.productType + ") made at " + requestTime
				+ " ended with " + result.getResponseCode());
		callback.onResult(result, items);
	}

	/** Gives a response to the request waiting for it. */
	public static void j(BillingSource source, String productType, BillingResult result, List items) {
		source.complete(result, items);
	}
}
