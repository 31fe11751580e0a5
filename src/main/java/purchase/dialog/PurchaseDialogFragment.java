/*
 * Shows a bottom-sheet purchase dialog. It fills the title and body from a JSON config string,
 * falling back to string resources, asks RevenueCat for the current offering and turns that
 * offering's first package into the purchase button, and wires a restore button. Both buttons
 * start a customer-info lookup whose callback, PurchaseRestoreCallback or RestoreCallback, decides
 * whether to buy, restore or report. SDK errors are logged to Firebase Analytics and shown in a
 * child message dialog. The button fields are set in onViewCreated and cleared in onDestroyView,
 * so callbacks that arrive late check them and the view for null.
 */
package purchase.dialog;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;
import androidx.fragment.app.FragmentManager;

import audio.AudioCapabilities;

import com.dalrato.norviren.R;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.revenuecat.purchases.Offering;
import com.revenuecat.purchases.Offerings;
import com.revenuecat.purchases.Package;
import com.revenuecat.purchases.Purchases;
import com.revenuecat.purchases.PurchasesError;
import com.revenuecat.purchases.interfaces.ReceiveOfferingsCallback;
import com.revenuecat.purchases.models.Price;
import com.revenuecat.purchases.models.StoreProduct;

import config.Config;
import config.ConfigKey;

import java.util.List;
import java.util.Optional;
import java.util.stream.Stream;

import org.json.JSONException;
import org.json.JSONObject;

import text.TextFormatter;

import androidx.core.view.ViewCompat;

public final class PurchaseDialogFragment extends BottomSheetDialogFragment
{
  public static final int DEFAULT_CODE = 0;

  /**
   * Set in onViewCreated and nulled in onDestroyView; the offerings callback and
   * PurchaseRestoreCallback read it and must cope with null.
   */
  public Button purchaseButton;
  public Button restoreButton;

  /**
   * PurchaseRestoreCallback sets this when the user chooses to retry after a restoration error, so
   * a second error skips the confirmation dialog and goes straight to the purchase.
   */
  public boolean restoreConfirmed = false;
  public boolean restoreErrorShown;

  @Override
  public View onCreateView(final LayoutInflater inflater,
                           final ViewGroup container,
                           final Bundle savedInstanceState) {

    return inflater.inflate(R.layout.fragment_dialog_purchase, container, false);
  }

  @Override
  public void onViewCreated(final View view, final Bundle savedInstanceState)
  {
    this.purchaseButton = ViewCompat.requireViewById(view, R.id.purchase);
    this.restoreButton  = ViewCompat.requireViewById(view, R.id.restore_purchase);

    this.restoreButton.setOnClickListener(this::restorePurchase);

    // The same text is the format argument for the configured title and for the fallback title
    // resource.
    final CharSequence installerBranding =
      TextFormatter.format(this.requireContext());

    final TextView titleView;

    titleView = ViewCompat.requireViewById(view, R.id.title);

    final ConfigKey configKey = ConfigKey.PURCHASE_DIALOG_TEXT;

    // The dialog texts are configured as a JSON object
    Optional<JSONObject> dialogText;

    // A config string that is not valid JSON leaves dialogText empty, so the title and the body
    // both fall back to resources.
    try {
      final AudioCapabilities capabilities = AudioCapabilities.getInstance();
      dialogText = Optional.of(new JSONObject(Config.getString(configKey, capabilities)));
    } catch(final JSONException e) {
      dialogText = Optional.empty();
    }

    // The title comes from the config only when PurchaseDialogText yields a non-empty one;
    // otherwise paragraph_1, formatted with the branding text, is used.
    titleView.setText(dialogText
                          .flatMap(config -> PurchaseDialogText.title(config, installerBranding))
                          .filter(title -> !TextUtils.isEmpty(title))
                          .orElseGet(() -> this.getString(R.string.purchase_dialog_text_paragraph_1, installerBranding)));

    // The body is resolved the same way, with PurchaseDialogText.defaultBody as the fallback, and
    // is then handed to a DispatchConsumer built over this view; Optional.of requires the resolved
    // body to be non-null.
    Optional.of(dialogText
                    .flatMap(PurchaseDialogText::body)
                    .filter(body -> !TextUtils.isEmpty(body))
                    .orElseGet(() -> PurchaseDialogText.defaultBody(this)))
      .ifPresent(new app.callbacks.DispatchConsumer(11, view));

    Purchases.getSharedInstance().getOfferings(new ReceiveOfferingsCallback() {
      @Override
      public void onReceived(final Offerings offerings) {

        // The reply may arrive after onDestroyView or after detach; a missing view, context or
        // button means nothing is updated.
        if(PurchaseDialogFragment.this.getView() == null ||
           PurchaseDialogFragment.this.getContext() == null ||
           PurchaseDialogFragment.this.purchaseButton == null) {

          return;
        }

        final Package availablePackage;

        // Only the first available package of the current offering is offered; a null current
        // offering or an empty package list yields null.
        availablePackage = Optional.ofNullable(offerings.getCurrent())
          .map(Offering::getAvailablePackages)
          .map(List::stream)
          .flatMap(Stream::findFirst)
          .orElse(null);

        final StoreProduct storeProduct;

        storeProduct = Optional.ofNullable(availablePackage)
          .map(Package::getProduct)
          .orElse(null);

        // The button shows the product description and the formatted price, with '?' when
        // getFormatted returns null.
        if(storeProduct != null) {

          PurchaseDialogFragment.this.purchaseButton.setText(
            PurchaseDialogFragment.this.getString(
              R.string.text_purchase_purchase,
              storeProduct.getDescription(),
              Optional.of(storeProduct.getPrice())
                .map(Price::getFormatted)
                .orElse("?")));

          PurchaseDialogFragment.this.purchaseButton.setOnClickListener(PurchaseDialogFragment.this::onPurchaseClick);
          // onPurchaseClick reads the package back from this tag, so the tag and the listener are
          // set together.
          PurchaseDialogFragment.this.purchaseButton.setTag(availablePackage);
        }

        // Without a product the button is disabled, which leaves no way to start a purchase
        // without a package.
        PurchaseDialogFragment.this.purchaseButton.setEnabled(storeProduct != null);
      }

      @Override
      public void onError(final PurchasesError error) {
        // logPurchaseError logs the failure under this event name and shows it only while the view
        // exists and state is not saved.
        logPurchaseError(PurchaseDialogFragment.this, error, "rc_receive_offerings_error");
      }
    });
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();

    if(this.purchaseButton != null) {
      this.purchaseButton.setOnClickListener(null);
      this.purchaseButton = null;
    }

    if(this.restoreButton != null) {
      this.restoreButton.setOnClickListener(null);
      this.restoreButton = null;
    }
  }

  private void onPurchaseClick(final View view) {

    // Customer info is checked before buying; PurchaseRestoreCallback buys the tagged package only
    // when no entitlement is active.
    Purchases.getSharedInstance().getCustomerInfo(new PurchaseRestoreCallback(this,
                                                                              this.getActivity(),
                                                                              (Package) view.getTag()));
  }

  private void restorePurchase(final View view) {

    Purchases.getSharedInstance().getCustomerInfo(new RestoreCallback(this));
  }

  /**
   * Does nothing once the fragment has no context; otherwise a BillingViewModel is made from the
   * context, and its finishWithSuccess runs only when isNotConnected returns true.
   */
  public static void finishWithSuccess(final PurchaseDialogFragment dialogFragment) {

    Optional.ofNullable(dialogFragment.getContext())
      .map(BillingViewModel::newInstance)
      .filter(BillingViewModel::isNotConnected)
      .ifPresent(billingViewModel -> {
        billingViewModel.finishWithSuccess();
      });
  }

  /**
   * Maps the error code to a message resource, using 0 for codes that are not listed. For 0 it
   * instead formats a generic message from the SDK's message, numeric code, description and
   * underlying message.
   */
  public int showPurchaseError(final PurchasesError error) {

    final int errorMessageId;

    switch(error.getCode()) {
      case ReceiptAlreadyInUseError: {
        errorMessageId = R.string.error_revenuecat_receipt_already_in_use;
      } break;
      case InsufficientPermissionsError: {
        errorMessageId = R.string.error_revenuecat_insufficient_permissions;
      } break;
      case ProductAlreadyPurchasedError: {
        errorMessageId = R.string.error_revenuecat_product_already_purchased;
      } break;
      case ProductNotAvailableForPurchaseError: {
        errorMessageId = R.string.error_revenuecat_product_not_available_for_purchase;
      } break;
      case PurchaseNotAllowedError: {
        errorMessageId = R.string.error_revenuecat_purchase_not_allowed;
      } break;
      case StoreProblemError: {
        errorMessageId = R.string.error_revenuecat_store_problem;
      } break;
      case NetworkError: {
        errorMessageId = R.string.error_revenuecat_network;
      } break;
      default: {
        errorMessageId = 0;
      } break;
    }

    final CharSequence errorMessage;

    errorMessage = errorMessageId == 0 ?

      this.getString(R.string.error_revenuecat_unknown,
                     error.getMessage(),
                     error.getCode().getCode(),
                     error.getCode().getDescription(),
                     error.getUnderlyingErrorMessage()) :

      this.getText(errorMessageId);

    // The child fragment manager ties the message dialog to this fragment's lifecycle.
    final FragmentManager fragmentManager = this.getChildFragmentManager();

    final FragmentTransaction transaction = fragmentManager.beginTransaction();
    transaction.setReorderingAllowed(true);

    // Replace an error dialog that is still shown
    Optional.ofNullable(fragmentManager.findFragmentByTag("b"))
      .ifPresent(transaction::remove);

    // Showing under the same tag "b" lets the next error find and remove this dialog.
    return MessageDialogFragment.newInstance(this.getText(R.string.dialog_title_revenuecat_billing_error),
                                             errorMessage)
      .show(transaction, "b");
  }

  /**
   * Logs error.toString() to Firebase Analytics under eventName when a context exists. It then
   * shows the error only if state is not saved and the view exists, because committing a fragment
   * transaction after state is saved throws.
   */
  public static void logPurchaseError(final PurchaseDialogFragment dialogFragment,
                                      final PurchasesError error,
                                      final String eventName)
  {
    final Context context = dialogFragment.getContext();

    if(context != null) {

      final FirebaseAnalytics analytics = FirebaseAnalytics.getInstance(context);

      final Bundle bundle = new Bundle(1);
      bundle.putString("rc_purchases_error", error.toString());

      analytics.logEvent(eventName, bundle.isEmpty() ? null : bundle);
    }

    if(!dialogFragment.isStateSaved() &&
       (dialogFragment.getView() != null)) {

      dialogFragment.showPurchaseError(error);
    }
  }
}
