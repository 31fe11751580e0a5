package com.dalrato.norviren.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.revenuecat.purchases.CustomerInfo;
import com.revenuecat.purchases.Purchases;
import com.revenuecat.purchases.PurchasesError;
import com.revenuecat.purchases.interfaces.ReceiveCustomerInfoCallback;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import audio.AudioCapabilities;
import config.Config;
import config.ConfigKey;

/**
 * The app starts through the stand-ins: Remote Config serves the shipped defaults, and the
 * customer has no entitlement.
 */
@RunWith(RobolectricTestRunner.class)
public class MyApplicationTest {

	@Test
	public void startsUnentitledWithRemoteConfigDefaults() {
		MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
		assertNotNull(app);

		// A default from res/xml/remote_config_defaults, read through the Remote Config stand-in.
		assertEquals("PT15M", AudioCapabilities.getInstance().getString(ConfigKey._TRIAL_DURATION.keyName));
		assertEquals(AudioCapabilities.VALUE_SOURCE_DEFAULT,
				AudioCapabilities.getInstance().getValue(ConfigKey._TRIAL_DURATION.keyName).getSource());
		assertEquals(Duration.ofMinutes(15L), Config.getDuration(ConfigKey._TRIAL_DURATION));

		// The installation id listener has stored the id.
		shadowOf(Looper.getMainLooper()).idle();
		assertNotNull(MyApplication.sAppVersion);

		// Purchases was configured and reports no active entitlement.
		AtomicReference<CustomerInfo> received = new AtomicReference<>();
		Purchases.getSharedInstance().getCustomerInfo(new ReceiveCustomerInfoCallback() {
			@Override
			public void onReceived(CustomerInfo customerInfo) {
				received.set(customerInfo);
			}

			@Override
			public void onError(PurchasesError error) {
			}
		});
		shadowOf(Looper.getMainLooper()).idle();
		assertNotNull(received.get());
		assertTrue(received.get().getEntitlements().getActive().isEmpty());
		assertNull(received.get().getEntitlements().get("premium"));
	}
}
