// Stands in for com.google.firebase.analytics.FirebaseAnalytics. The work is done by its
// measurement client a (see measurement.MeasurementClient): events are logged while collection is
// on, and reset drops them.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;

import measurement.CollectionEnabledTask;
import measurement.MeasurementClient;
import measurement.ResetAnalyticsDataCall;

public final class FirebaseAnalytics {
	private static FirebaseAnalytics instance;

	public final MeasurementClient a;

	private FirebaseAnalytics(Context context) {
		a = new MeasurementClient(context);
	}

	public static synchronized FirebaseAnalytics getInstance(Context context) {
		if (instance == null) {
			Context application = context.getApplicationContext();
			instance = new FirebaseAnalytics(application != null ? application : context);
		}
		return instance;
	}

	public void setAnalyticsCollectionEnabled(boolean enabled) {
		a.submit(new CollectionEnabledTask(a, enabled, 1));
	}

	public void logEvent(String name, Bundle params) {
		a.b(null, name, params, false);
	}

	public void resetAnalyticsData() {
		a.execute(new ResetAnalyticsDataCall(a));
	}

	public static final class Param {
		public static final String ITEMS = "items";
		public static final String ITEM_ID = "item_id";

		private Param() {
		}
	}
}
