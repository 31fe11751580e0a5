// Stands in for Play Billing's BillingBroadcastManager receiver (the app's code names it
// SavePresetDialog in package app.compat): it passes purchase updates broadcast by the Play Store
// on to the callback. registered tracks whether it is registered; receiverHolder.receiver is the
// receiver that was registered.
package app.compat;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.android.billingclient.api.BillingResult;

import java.util.Collections;

public final class SavePresetDialog extends BroadcastReceiver {
	public final ProviderLookup manager;
	public final ReceiverCallback callback;
	public final Holder receiverHolder = new Holder();
	public boolean registered;

	public SavePresetDialog(ProviderLookup manager, ReceiverCallback callback) {
		this.manager = manager;
		this.callback = callback;
		receiverHolder.receiver = this;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		int responseCode = intent.getIntExtra("RESPONSE_CODE", BillingResult.BILLING_UNAVAILABLE);
		String debugMessage = intent.getStringExtra("DEBUG_MESSAGE");
		callback.onPurchasesUpdated(new BillingResult(responseCode, debugMessage == null ? "" : debugMessage),
				Collections.emptyList());
	}

	public static final class Holder {
		public BroadcastReceiver receiver;
	}
}
