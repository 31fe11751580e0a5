// AppCompat's night mode setting (androidx.appcompat.app.AppCompatDelegate.setDefaultNightMode)
// under the name the app's code uses.
package theme;

import androidx.appcompat.app.AppCompatDelegate;

public final class NightModeDelegate {
	private NightModeDelegate() {
	}

	public static void setDefaultNightMode(int mode) {
		AppCompatDelegate.setDefaultNightMode(mode);
	}
}
