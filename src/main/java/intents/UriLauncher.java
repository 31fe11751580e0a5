package intents;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Opens a Uri with the activity that views it. Throws ActivityNotFoundException when there is none.
 */
public final class UriLauncher {

	private UriLauncher() {
	}

	public static void launch(Context context, Uri uri) {
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}

	public static void open(Context context, Uri uri) {
		launch(context, uri);
	}
}
