package app.format;

import android.content.Context;

/**
 * Formats the app's name for titles such as the purchase preference's.
 */
public final class TitleFormatter {
    private TitleFormatter() {
    }

    /** The application's label, as the launcher shows it. */
    public static CharSequence format(Context context) {
        return context.getApplicationInfo().loadLabel(context.getPackageManager());
    }
}
