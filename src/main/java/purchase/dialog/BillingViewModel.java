package purchase.dialog;

import android.content.Context;

import com.dalrato.norviren.R;
import com.revenuecat.purchases.Package;
import com.revenuecat.purchases.models.StoreTransaction;

import java.util.Optional;

import app.callbacks.SwitchConsumer;
import app.prefs.PreferenceStore;

/**
 * What follows a confirmed purchase: the purchase event, and the premium transcoder preset once the
 * entitlement is active.
 */
public final class BillingViewModel
{
  public final Context context;

  public BillingViewModel(final Context context) {
    this.context = context;
  }

  public static BillingViewModel newInstance(final Context context) {
    return new BillingViewModel(context.getApplicationContext() != null ? context.getApplicationContext() : context);
  }

  /**
   * This model holds no billing connection of its own.
   */
  public boolean isNotConnected() {
    return true;
  }

  /**
   * Called only after an active entitlement was seen: selects the premium transcoder preset.
   */
  public void finishWithSuccess() {
    PreferenceStore.fromContext(this.context).prefs.edit()
      .putString(PreferenceStore.PreferenceKey.RAOP_SERVER_TRANSCODER_PRESET.keyName,
                 this.context.getString(R.string.preference_entry_raop_server_transcoder_preset_premium))
      .apply();
  }

  /**
   * Logs the "purchase" event for the transaction.
   */
  public void onPurchaseSuccess(final StoreTransaction storeTransaction, final Package purchasePackage) {
    Optional.of(this.context)
      .map(new DispatchFunction(5))
      .ifPresent(new SwitchConsumer(storeTransaction, 5, purchasePackage));
  }
}
