// Stands in for Play Billing's internal logger: a warning under the component's tag.
package logging;

import android.util.Log;

public final class Logger {
	private Logger() {
	}

	public static void log(String tag, String message) {
		Log.w(tag, message);
	}
}
