// Stands in for datatransport's ClientMetrics (and its Builder): the events dropped per log
// source, by reason.
package report;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public final class QueryResult {
	public final Map<String, Map<String, Long>> droppedEvents;

	QueryResult(Map<String, Map<String, Long>> droppedEvents) {
		this.droppedEvents = Collections.unmodifiableMap(droppedEvents);
	}

	public static final class Builder {
		private final Map<String, Map<String, Long>> droppedEvents = new LinkedHashMap<>();

		public Builder addDropped(String logSource, String reason, long count) {
			droppedEvents.computeIfAbsent(logSource, k -> new LinkedHashMap<>()).merge(reason, count, Long::sum);
			return this;
		}

		public QueryResult build() {
			return new QueryResult(droppedEvents);
		}
	}
}
