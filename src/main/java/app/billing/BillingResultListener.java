/*
 * Holds a BillingWrapper, a key, a date, a downstream callback and purchase params, all fixed at
 * construction. When onResult fires, it passes all five, followed by the BillingResult and the
 * list, to the static BillingWrapper.h and does nothing else itself.
 */
package app.billing;

import com.android.billingclient.api.BillingResult;
import com.revenuecat.purchases.google.BillingWrapper;

import java.util.Date;
import java.util.List;

import app.compat.ResultCallback;
import purchase.PurchaseParams2;

public final class BillingResultListener implements ResultCallback {
    public final BillingWrapper billingWrapper;

    public final String key;

    public final Date date;

    public final ResultCallback callback;

    public final PurchaseParams2 params;

    public BillingResultListener(BillingWrapper billingWrapper, String key, Date date, ResultCallback callback, PurchaseParams2 params) {
        this.billingWrapper = billingWrapper;
        this.key = key;
        this.date = date;
        this.callback = callback;
        this.params = params;
    }

    @Override // app.compat.ResultCallback
    public final void onResult(BillingResult result, List list) {
        BillingWrapper.h(this.billingWrapper, this.key, this.date, this.callback, this.params, result, list);
    }
}
