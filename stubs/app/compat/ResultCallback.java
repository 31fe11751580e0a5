// Stands in for a Play Billing response listener: a billing result and the items it returned.
package app.compat;

import com.android.billingclient.api.BillingResult;

import java.util.List;

public interface ResultCallback {
	void onResult(BillingResult result, List items);
}
