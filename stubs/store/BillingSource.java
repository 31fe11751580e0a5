// Stands in for RevenueCat's internal billing request that waits for a Play Billing response:
// it is given the result when it comes.
package store;

import com.android.billingclient.api.BillingResult;

import java.util.List;

public final class BillingSource {
	private BillingResult result;
	private List items;

	public synchronized void complete(BillingResult result, List items) {
		this.result = result;
		this.items = items;
	}

	public synchronized BillingResult getResult() {
		return result;
	}

	public synchronized List getItems() {
		return items;
	}
}
