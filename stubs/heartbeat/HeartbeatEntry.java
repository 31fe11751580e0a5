// Stands in for Firebase's HeartBeatResult: the dates a user agent was active on.
package heartbeat;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public final class HeartbeatEntry {
	private final String userAgent;
	private final List<String> dates;

	public HeartbeatEntry(String userAgent, List<String> dates) {
		this.userAgent = userAgent;
		this.dates = new ArrayList<>(dates);
	}

	public String getUserAgent() {
		return userAgent;
	}

	public Collection<String> getDates() {
		return dates;
	}
}
