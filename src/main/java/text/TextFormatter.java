package text;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

/**
 * Names the store the app was installed from, for the purchase dialog's text.
 */
public final class TextFormatter {

    private TextFormatter() {
    }

    /**
     * The label of the installing app; the app's own label when the installer is unknown.
     */
    public static CharSequence format(final Context context) {
        final PackageManager packageManager = context.getPackageManager();
        String installer = null;
        try {
            installer = packageManager.getInstallerPackageName(context.getPackageName());
        } catch (final IllegalArgumentException e) {
            // not installed through a package manager
        }
        if (installer != null) {
            try {
                final ApplicationInfo info = packageManager.getApplicationInfo(installer, 0);
                return packageManager.getApplicationLabel(info);
            } catch (final PackageManager.NameNotFoundException e) {
                // fall through
            }
        }
        return context.getApplicationInfo().loadLabel(packageManager);
    }
}
