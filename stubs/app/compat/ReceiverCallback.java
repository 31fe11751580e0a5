// Stands in for Play Billing's PurchasesUpdatedListener as its broadcast receiver passes updates
// on: the billing result and the purchases it carries.
package app.compat;

import com.android.billingclient.api.BillingResult;

import java.util.List;

public interface ReceiverCallback {
	void onPurchasesUpdated(BillingResult result, List purchases);
}
