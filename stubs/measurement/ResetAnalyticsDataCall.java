// Stands in for the measurement call behind FirebaseAnalytics.resetAnalyticsData: drops the
// logged events.
package measurement;

public final class ResetAnalyticsDataCall implements Runnable {
	public final MeasurementClient client;

	public ResetAnalyticsDataCall(MeasurementClient client) {
		this.client = client;
	}

	@Override
	public void run() {
		client.resetData();
	}
}
