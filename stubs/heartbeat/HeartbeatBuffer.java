// Stands in for Firebase's HeartBeatInfoStorage: the dates (yyyy-MM-dd) each user agent was
// active on, kept in the app's private preferences until sent.
package heartbeat;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Keeps a date set per user agent in private preferences; getAllEntries returns each sorted, and
 * deleteAllEntries clears every key.
 */
public final class HeartbeatBuffer {
	private final SharedPreferences preferences;

	public HeartbeatBuffer(Context context) {
		preferences = context.getSharedPreferences("FirebaseHeartBeat", Context.MODE_PRIVATE);
	}

	public synchronized void storeHeartbeat(String userAgent, String date) {
		Set<String> dates = new HashSet<>(preferences.getStringSet(userAgent, Collections.emptySet()));
		dates.add(date);
		preferences.edit().putStringSet(userAgent, dates).apply();
	}

	public synchronized ArrayList<HeartbeatEntry> getAllEntries() {
		ArrayList<HeartbeatEntry> entries = new ArrayList<>();
		for (Map.Entry<String, ?> entry : preferences.getAll().entrySet()) {
			if (entry.getValue() instanceof Set) {
				List<String> dates = new ArrayList<>((Set<String>) entry.getValue());
				Collections.sort(dates);
				entries.add(new HeartbeatEntry(entry.getKey(), dates));
			}
		}
		return entries;
	}

	public synchronized void deleteAllEntries() {
		preferences.edit().clear().apply();
	}
}
