package ui;

import android.content.Context;

/**
 * The title the main screen shows: the application's label.
 */
public final class TitleProvider {
	private TitleProvider() {
	}

	public static CharSequence getTitle(Context context) {
		return context.getApplicationInfo().loadLabel(context.getPackageManager());
	}
}
