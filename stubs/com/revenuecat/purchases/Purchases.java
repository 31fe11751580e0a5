// Stands in for com.revenuecat.purchases.Purchases. There is no store and no purchase here, so
// the answers are always "unpaid": customer info has no entitlement, a restore finds nothing, and
// a purchase ends with a store error without completing. The current offering holds one package,
// the full version, whose product has a description and a price formatted in the device's
// currency, so the purchase dialog can offer it and its purchase path runs into that error.
// Callbacks run on the main thread, as RevenueCat's do.
package com.revenuecat.purchases;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.revenuecat.purchases.interfaces.PurchaseCallback;
import com.revenuecat.purchases.interfaces.ReceiveCustomerInfoCallback;
import com.revenuecat.purchases.interfaces.ReceiveOfferingsCallback;
import com.revenuecat.purchases.interfaces.UpdatedCustomerInfoListener;

import com.revenuecat.purchases.models.Price;
import com.revenuecat.purchases.models.StoreProduct;

import java.text.NumberFormat;
import java.util.Collections;

public final class Purchases {
	private static final String TAG = "Purchases";
	private static LogLevel logLevel = LogLevel.INFO;
	private static Purchases sharedInstance;

	public final PurchasesConfiguration configuration;
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private UpdatedCustomerInfoListener updatedCustomerInfoListener;

	private Purchases(PurchasesConfiguration configuration) {
		this.configuration = configuration;
	}

	public static void setLogLevel(LogLevel level) {
		logLevel = level;
	}

	public static LogLevel getLogLevel() {
		return logLevel;
	}

	public static synchronized Purchases configure(PurchasesConfiguration configuration) {
		if (sharedInstance != null && logLevel.compareTo(LogLevel.WARN) <= 0) {
			Log.w(TAG, "Purchases instance already set. Did you mean to configure two Purchases objects?");
		}
		sharedInstance = new Purchases(configuration);
		return sharedInstance;
	}

	public static synchronized Purchases getSharedInstance() {
		if (sharedInstance == null) {
			throw new IllegalStateException("There is no singleton instance. Make sure you configure Purchases before trying to get the default instance.");
		}
		return sharedInstance;
	}

	/** A customer without any entitlement. */
	private static CustomerInfo unpaidCustomerInfo() {
		return new CustomerInfo(new EntitlementInfos(Collections.emptyMap()));
	}

	public void getCustomerInfo(ReceiveCustomerInfoCallback callback) {
		CustomerInfo info = unpaidCustomerInfo();
		mainHandler.post(() -> callback.onReceived(info));
	}

	/** The one product on offer: the full version, for a one-time price. */
	private static StoreProduct fullVersion() {
		String price = NumberFormat.getCurrencyInstance().format(4.99);
		return new StoreProduct() {
			@Override
			public String getDescription() {
				return "Full version";
			}

			@Override
			public Price getPrice() {
				return new Price(price);
			}
		};
	}

	public void getOfferings(ReceiveOfferingsCallback callback) {
		Offering current = new Offering("default", Collections.singletonList(new Package("$rc_lifetime", fullVersion())));
		Offerings offerings = new Offerings(current, Collections.singletonMap(current.identifier, current));
		mainHandler.post(() -> callback.onReceived(offerings));
	}

	public void restorePurchases(ReceiveCustomerInfoCallback callback) {
		CustomerInfo info = unpaidCustomerInfo();
		mainHandler.post(() -> callback.onReceived(info));
	}

	public void purchase(PurchaseParams params, PurchaseCallback callback) {
		PurchasesError error = new PurchasesError(PurchasesErrorCode.StoreProblemError,
				"Billing is not available on this device.");
		if (logLevel.compareTo(LogLevel.ERROR) <= 0) {
			Log.e(TAG, "Purchase failed: " + error);
		}
		mainHandler.post(() -> callback.onError(error, false));
	}

	/** The listener hears of customer info at once, as the customer has it now: unpaid. */
	public synchronized void setUpdatedCustomerInfoListener(UpdatedCustomerInfoListener listener) {
		updatedCustomerInfoListener = listener;
		if (listener != null) {
			CustomerInfo info = unpaidCustomerInfo();
			mainHandler.post(() -> {
				synchronized (this) {
					if (updatedCustomerInfoListener != listener) {
						return;
					}
				}
				listener.onReceived(info);
			});
		}
	}

	public synchronized void removeUpdatedCustomerInfoListener() {
		updatedCustomerInfoListener = null;
	}
}
