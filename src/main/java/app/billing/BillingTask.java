/*
 * A Runnable that picks one static BillingWrapper call from an int kind fixed at construction and
 * applies it to the stored target.
 */
package app.billing;

import com.revenuecat.purchases.google.BillingWrapper;

import store.BillingSource;

public final class BillingTask implements Runnable {
    public final int kind;

    public final Object target;

    public BillingTask(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    // Runs the BillingWrapper call selected by kind on the stored target.
    @Override // java.lang.Runnable
    public final void run() {
        int kind = this.kind;
        Object target = this.target;
        // Kinds 0 and 1 need a BillingWrapper target, and any other kind needs a BillingSource;
        // otherwise run throws ClassCastException.
        switch (kind) {
            case 0:
                BillingWrapper.f((BillingWrapper) target);
                return;
            case 1:
                BillingWrapper.i((BillingWrapper) target);
                return;
            default:
                BillingWrapper.k((BillingSource) target);
                return;
        }
    }
}
