// Stands in for Crashlytics' CrashlyticsReport: a report's fields by name, and the charset of
// its stored form.
package model;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

public final class CrashReport {
	public static final Charset CHARSET = StandardCharsets.UTF_8;

	public final Map<String, Object> fields = new LinkedHashMap<>();
}
