// Stands in for Crashlytics' CommonUtils.closeOrLog: closes, and logs instead of throwing.
package common;

import android.util.Log;

import java.io.Closeable;
import java.io.IOException;

public final class Closer {
	private Closer() {
	}

	public static void closeOrLog(Closeable closeable, String message) {
		if (closeable != null) {
			try {
				closeable.close();
			} catch (IOException e) {
				Log.e("FirebaseCrashlytics", message, e);
			}
		}
	}
}
