// Stands in for the payload of a Crashlytics datatransport event: the crash report to send.
package payload;

import model.CrashReport;

public final class Payload {
	public final CrashReport report;

	public Payload(CrashReport report) {
		this.report = report;
	}
}
