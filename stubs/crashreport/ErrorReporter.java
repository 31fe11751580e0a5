// Stands in for com.google.firebase.crashlytics.FirebaseCrashlytics under the name the app also
// uses for it: report() records an exception, setCollectionEnabled() sets the collection flag.
package crashreport;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

public final class ErrorReporter {
	private static final ErrorReporter INSTANCE = new ErrorReporter();

	private ErrorReporter() {
	}

	public static ErrorReporter getInstance() {
		return INSTANCE;
	}

	public void report(Throwable throwable) {
		FirebaseCrashlytics.getInstance().recordException(throwable);
	}

	public void setCollectionEnabled(boolean enabled) {
		FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(enabled);
	}
}
