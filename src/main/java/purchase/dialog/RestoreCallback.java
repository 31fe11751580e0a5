/*
 * Handles the result of a restore request. An active entitlement counts as a restored purchase,
 * which finishes and dismisses the dialog, while a lookup failure is logged and shown through
 * PurchaseDialogFragment.logPurchaseError.
 */
package purchase.dialog;

import com.revenuecat.purchases.CustomerInfo;
import com.revenuecat.purchases.EntitlementInfos;
import com.revenuecat.purchases.PurchasesError;
import com.revenuecat.purchases.interfaces.ReceiveCustomerInfoCallback;

import java.util.Optional;

/**
 * A {@link ReceiveCustomerInfoCallback} which restores an earlier purchase when the
 * {@link CustomerInfo} has an active entitlement.
 */
public final class RestoreCallback implements ReceiveCustomerInfoCallback
{
  public final PurchaseDialogFragment dialog;

  public RestoreCallback(final PurchaseDialogFragment dialog) {
    this.dialog = dialog;
  }

  @Override
  public void onReceived(final CustomerInfo customerInfo) {

    if(!this.dialog.isStateSaved() &&
       (this.dialog.getView() != null)) {

      final Boolean purchaseEligible;

      purchaseEligible = Optional.of(customerInfo.getEntitlements())
        .map(EntitlementInfos::getActive)
        .map(active -> !active.isEmpty())
        .orElse(Boolean.FALSE);

      // MainViewActions receives the context and the entitlement result in both cases, before the
      // early return for nothing active.
      Optional.ofNullable(this.dialog.getContext())
        .ifPresent(new app.callbacks2.MainViewActions(1, purchaseEligible));

      // With no active entitlement the dialog stays open so the user can still buy.
      if(!purchaseEligible) {
        return;
      }

      PurchaseDialogFragment.finishWithSuccess(this.dialog);
      this.dialog.dismiss();
    }
  }

  @Override
  public void onError(final PurchasesError error) {

    PurchaseDialogFragment.logPurchaseError(this.dialog, error, "rc_restoration_error");
  }
}
