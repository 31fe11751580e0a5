// Stands in for the SQLiteEventStore reader of dropped-event rows (log source, reason number,
// count): each row goes into the builder, with the reason named through the map; the result is
// the built QueryResult.
package storage;

import android.database.Cursor;

import java.util.Map;

import report.QueryResult;

public final class CursorReader {
	public final SqliteStore store;
	public final Map reasons;
	public final QueryResult.Builder builder;

	public CursorReader(SqliteStore store, Map reasons, QueryResult.Builder builder) {
		this.store = store;
		this.reasons = reasons;
		this.builder = builder;
	}

	public Object apply(Cursor cursor) {
		while (cursor.moveToNext()) {
			String logSource = cursor.getString(0);
			int reasonNumber = cursor.getInt(1);
			Object reason = reasons.get(reasonNumber);
			builder.addDropped(logSource, reason == null ? String.valueOf(reasonNumber) : String.valueOf(reason), cursor.getLong(2));
		}
		return builder.build();
	}
}
