/*
 * Runs the purchase flow started from the purchase button. It first reads customer info: if an
 * entitlement is already active it finishes and dismisses the dialog, otherwise it launches the
 * store purchase of the given package. A purchase result is reported to BillingViewModel, and the
 * entitlements then decide again between finishing and a button update. Failures are logged to
 * Firebase Analytics and, unless cancelled or pending, shown through the dialog. A failed lookup
 * either buys directly or, when the config asks for confirmation, lets the user choose between
 * buying and retrying with this same callback.
 */
package purchase.dialog;

import android.app.Activity;
import android.os.Bundle;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import com.dalrato.norviren.R;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.revenuecat.purchases.CustomerInfo;
import com.revenuecat.purchases.EntitlementInfos;
import com.revenuecat.purchases.Package;
import com.revenuecat.purchases.PurchaseParams;
import com.revenuecat.purchases.Purchases;
import com.revenuecat.purchases.PurchasesError;
import com.revenuecat.purchases.PurchasesErrorCode;
import com.revenuecat.purchases.interfaces.PurchaseCallback;
import com.revenuecat.purchases.interfaces.ReceiveCustomerInfoCallback;
import com.revenuecat.purchases.models.StoreTransaction;

import config.Config;
import config.ConfigKey;

import java.util.Optional;

import util.OptionalHelper;

/**
 * A {@link ReceiveCustomerInfoCallback} which purchases the given {@link Package} unless
 * the {@link CustomerInfo} already has an active entitlement.
 */
public final class PurchaseRestoreCallback implements ReceiveCustomerInfoCallback
{
  public final PurchaseDialogFragment dialog;

  /**
   * Taken when the callback is built and used only for Firebase Analytics in onError;
   * purchasePackage uses its own fresh activity instead.
   */
  public final Activity activity;

  public final Package purchasePackage;

  public PurchaseRestoreCallback(final PurchaseDialogFragment dialog,
                                 final Activity activity,
                                 final Package purchasePackage) {

    this.dialog = dialog;
    this.activity = activity;
    this.purchasePackage = purchasePackage;
  }

  @Override
  public void onReceived(final CustomerInfo customerInfo) {

    // Skipped entirely once state is saved or the view is gone, so a late reply neither buys nor
    // dismisses.
    if(!this.dialog.isStateSaved() &&
       (this.dialog.getView() != null)) {

      final Boolean purchaseEligible;

      // True when the active entitlement map is non-empty; for example, one active entitlement
      // gives true and an empty map gives false.
      purchaseEligible = Optional.of(customerInfo.getEntitlements())
        .map(EntitlementInfos::getActive)
        .map(active -> !active.isEmpty())
        .orElse(Boolean.FALSE);

      // With nothing active the package is bought; otherwise it counts as already owned, and the
      // dialog closes after finishWithSuccess.
      if(!purchaseEligible) {
        this.purchasePackage();
      }
      else {

        Optional.ofNullable(this.dialog.getContext())
          .ifPresent(new app.callbacks.ActionConsumer(13));

        PurchaseDialogFragment.finishWithSuccess(this.dialog);
        this.dialog.dismiss();
      }
    }
  }

  /**
   * Perform the purchase of the desired {@link Package}
   */
  public void purchasePackage() {

    // Rechecked here because the retry dialog in onError can call this later, when the fragment
    // may be gone.
    if(!this.dialog.isStateSaved() &&
       (this.dialog.getView() != null)) {

      final Activity activity;

      activity = this.dialog.getActivity();

      // PurchaseParams needs a live activity, so a detached fragment stops here.
      if(activity == null) {
        return;
      }

      final PurchaseParams purchaseParams;

      purchaseParams = new PurchaseParams.Builder(activity, this.purchasePackage)
        .build();

      Purchases.getSharedInstance().purchase(purchaseParams, new PurchaseCallback() {
        @Override
        public void onCompleted(final StoreTransaction storeTransaction,
                                final CustomerInfo customerInfo) {

          // BillingViewModel hears of the transaction whenever a context exists, even if the view
          // is gone and the UI steps below are skipped.
          Optional.ofNullable(PurchaseRestoreCallback.this.dialog.getContext())
            .map(BillingViewModel::newInstance)
            .ifPresent(billingViewModel ->
                         billingViewModel.onPurchaseSuccess(storeTransaction, PurchaseRestoreCallback.this.purchasePackage));

          if(!PurchaseRestoreCallback.this.dialog.isStateSaved() &&
             (PurchaseRestoreCallback.this.dialog.getView() != null)) {

            final Boolean purchaseEligible;

            purchaseEligible = Optional.of(customerInfo.getEntitlements())
              .map(EntitlementInfos::getActive)
              .map(active -> !active.isEmpty())
              .orElse(Boolean.FALSE);

            // A completed purchase with no active entitlement does not dismiss the dialog; only
            // the purchase button is passed to applyAction.
            if(!purchaseEligible) {
              OptionalHelper.applyAction(
                15,
                Optional.ofNullable(PurchaseRestoreCallback.this.dialog.purchaseButton));
            }
            else {
              Optional.ofNullable(PurchaseRestoreCallback.this.dialog.getContext())
                .ifPresent(new app.callbacks.ActionConsumer(15));

              PurchaseDialogFragment.finishWithSuccess(PurchaseRestoreCallback.this.dialog);
              PurchaseRestoreCallback.this.dialog.dismiss();
            }
          }
        }

        @Override
        public void onError(final PurchasesError error,
                            final boolean userCancelled) {

          // The button goes to applyAction before any branch, so this also runs for cancellations.
          OptionalHelper.applyAction(
            14,
            Optional.ofNullable(PurchaseRestoreCallback.this.dialog.purchaseButton));

          // A cancellation by the user is neither logged nor shown.
          if(userCancelled) {
            return;
          }

          switch(error.getCode()) {
            // A pending payment closes the dialog without an error message.
            case PaymentPendingError: {

              Optional.ofNullable(PurchaseRestoreCallback.this.dialog.getContext())
                .ifPresent(new app.callbacks.ActionConsumer(14));

              PurchaseRestoreCallback.this.dialog.dismiss();
            } break;
            default: {
              final Bundle bundle = new Bundle(1);
              bundle.putString("rc_purchases_error", error.toString());

              // Uses the activity captured when the purchase started, not the field; that activity
              // was checked for null before the purchase.
              FirebaseAnalytics.getInstance(activity)
                .logEvent("rc_purchase_package_error", bundle.isEmpty() ? null : bundle);

              // PurchaseInvalidError is logged but not shown, and the state and view checks keep
              // showPurchaseError from running after teardown.
              if(error.getCode() != PurchasesErrorCode.PurchaseInvalidError &&
                 !PurchaseRestoreCallback.this.dialog.isStateSaved() &&
                 (PurchaseRestoreCallback.this.dialog.getView() != null)) {

                PurchaseRestoreCallback.this.dialog.showPurchaseError(error);
              }
            } break;
          }
        }
      });
    }
  }

  @Override
  public void onError(final PurchasesError error) {

    final Bundle bundle = new Bundle(1);
    bundle.putString("rc_purchases_error", error.toString());

    FirebaseAnalytics.getInstance(this.activity)
      .logEvent("rc_restoration_error", bundle.isEmpty() ? null : bundle);

    // Without this config flag, or once the user has chosen to retry, a failed lookup falls
    // through to buying directly.
    if(Config.isEnabled(ConfigKey.PURCHASE_RESTORATION_ERROR_CONFIRMATION_REQUIRED)) {

      if(!this.dialog.restoreConfirmed) {

        Optional.ofNullable(this.dialog.getContext())
          .ifPresent(context -> {

            final MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(context);

            builder.setTitle(R.string.purchase_dialog_text_restoration_error_at_purchase);
            // "Purchase" buys without knowing the entitlements; "try again" sets restoreConfirmed
            // and reruns the lookup with this callback, so a second failure skips this dialog.
            builder.setPositiveButton(
              R.string.action_purchase,
              (dialogInterface, which) -> this.purchasePackage());
            builder.setNegativeButton(
              R.string.action_try_again,
              (dialogInterface, which) -> {
                this.dialog.restoreConfirmed = true;
                Purchases.getSharedInstance().getCustomerInfo(this);
              });
            builder.create().show();
          });

        // The button goes to applyAction while the choice is pending, and the return keeps any
        // purchase from starting yet.
        OptionalHelper.applyAction(
          13,
          Optional.ofNullable(this.dialog.purchaseButton));

        return;
      }
    }

    this.purchasePackage();
  }
}
