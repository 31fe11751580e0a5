// Stands in for a Play Billing response listener as RevenueCat's billing wrapper registers it.
package app.billing;

import com.android.billingclient.api.BillingResult;

import java.util.List;

public interface BillingResponseListener {
	void onBillingResult(BillingResult result, List items);
}
