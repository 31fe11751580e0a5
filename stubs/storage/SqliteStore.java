// Stands in for datatransport's SQLiteEventStore: runs operations on its database; readCursor
// hands a cursor to a reader and closes it.
package storage;

import android.database.Cursor;

public final class SqliteStore {
	private SqliteStore() {
	}

	public static Object readCursor(Cursor cursor, CursorReader reader) {
		try {
			return reader.apply(cursor);
		} finally {
			cursor.close();
		}
	}

	public interface Operation {
		Object apply(Object input);
	}
}
