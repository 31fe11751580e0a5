package files;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.DocumentsContract;

/**
 * Tests a document's flags (DocumentsContract.Document.FLAG_*), e.g. 4 = FLAG_SUPPORTS_DELETE.
 * A Uri that cannot be queried has no flags.
 */
public final class FileChecks {

	private FileChecks() {
	}

	public static boolean canDelete(Context context, Uri uri, int flag) {
		try (Cursor cursor = context.getContentResolver().query(uri,
				new String[] { DocumentsContract.Document.COLUMN_FLAGS }, null, null, null)) {
			return cursor != null && cursor.moveToFirst() && (cursor.getInt(0) & flag) != 0;
		} catch (RuntimeException e) {
			return false;
		}
	}
}
