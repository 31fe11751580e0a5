// Stands in for the measurement call behind FirebaseAnalytics.setAnalyticsCollectionEnabled.
package measurement;

/**
 * Stores the client's collection flag; ignores kind.
 */
public final class CollectionEnabledTask implements Runnable {
	public final MeasurementClient client;
	public final Boolean enabled;
	public final int kind;

	public CollectionEnabledTask(MeasurementClient client, Boolean enabled, int kind) {
		this.client = client;
		this.enabled = enabled;
		this.kind = kind;
	}

	@Override
	public void run() {
		client.setCollectionEnabled(enabled);
	}
}
