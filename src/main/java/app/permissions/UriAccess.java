package app.permissions;

import android.content.Context;
import android.net.Uri;

import files.FileChecks;

/**
 * Whether a document offers an access flag, e.g. 2 = FLAG_SUPPORTS_WRITE.
 */
public final class UriAccess {

	private UriAccess() {
	}

	public static boolean isAccessible(Context context, Uri uri, int flag) {
		return FileChecks.canDelete(context, uri, flag);
	}
}
