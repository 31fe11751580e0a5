package app.callbacks;

import app.theme.ColorScheme;

/**
 * Source of the ColorScheme returned as the current settings.
 */
public interface SettingsProvider {
  ColorScheme getSettings();
}
