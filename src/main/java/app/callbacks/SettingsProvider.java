/*
 * Supplies the color scheme that callers read as the current settings.
 */
package app.callbacks;

import com.google.android.material.color.utilities.Scheme;

public interface SettingsProvider {
  Scheme getSettings();
}
