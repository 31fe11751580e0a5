package analytics;

import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

/**
 * An analytics event being built: its parameters (params, also named bundle) and the analytics
 * instance it is logged to.
 */
public final class AnalyticsEvent {
	public final FirebaseAnalytics analytics;
	public final Bundle params;
	public final Bundle bundle;

	public AnalyticsEvent(Context context, int capacity) {
		this.analytics = FirebaseAnalytics.getInstance(context);
		this.params = new Bundle(capacity);
		this.bundle = this.params;
	}
}
