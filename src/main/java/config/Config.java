package config;

import android.content.res.Resources;

import com.google.firebase.remoteconfig.FirebaseRemoteConfigValue;

import java.time.Duration;

import audio.AudioCapabilities;

/**
 * Typed reads of the app's Remote Config parameters. The calls without a Remote Config instance
 * read the default one.
 */
public final class Config {

	private Config() {
	}

	private static FirebaseRemoteConfigValue value(ConfigKey key, AudioCapabilities remoteConfig) {
		return remoteConfig.getValue(key.keyName);
	}

	/** The value in the key's type: Boolean, Double, Duration or String. */
	public static Object get(ConfigKey key) {
		AudioCapabilities remoteConfig = AudioCapabilities.getInstance();
		switch (key.type) {
			case BOOLEAN:
				return value(key, remoteConfig).asBoolean();
			case NUMBER:
				return value(key, remoteConfig).asDouble();
			case DURATION:
				return getDurationFor(key, remoteConfig);
			default:
				return value(key, remoteConfig).asString();
		}
	}

	/** Whether the parameter has a value: a default or a fetched one. */
	public static boolean isSupported(ConfigKey key, AudioCapabilities remoteConfig) {
		return value(key, remoteConfig).getSource() != AudioCapabilities.VALUE_SOURCE_STATIC;
	}

	public static boolean getBoolean(ConfigKey key) {
		return value(key, AudioCapabilities.getInstance()).asBoolean();
	}

	public static boolean isEnabled(ConfigKey key) {
		return getBoolean(key);
	}

	public static double getDouble(ConfigKey key) {
		return getValue(key);
	}

	public static double getValue(ConfigKey key) {
		return getValue(key, AudioCapabilities.getInstance());
	}

	public static double getValue(ConfigKey key, AudioCapabilities remoteConfig) {
		return value(key, remoteConfig).asDouble();
	}

	public static double getNumber(ConfigKey key, AudioCapabilities remoteConfig) {
		return getValue(key, remoteConfig);
	}

	public static long getLong(ConfigKey key, AudioCapabilities remoteConfig) {
		return value(key, remoteConfig).asLong();
	}

	/** A length in dp, in pixels of the display. */
	public static double getScaled(ConfigKey key, AudioCapabilities remoteConfig) {
		return getValue(key, remoteConfig) * Resources.getSystem().getDisplayMetrics().density;
	}

	public static String getString(ConfigKey key, AudioCapabilities remoteConfig) {
		return value(key, remoteConfig).asString();
	}

	public static String resolve(ConfigKey key, AudioCapabilities remoteConfig) {
		return getString(key, remoteConfig);
	}

	public static Duration getDuration(ConfigKey key) {
		return getDurationFor(key, AudioCapabilities.getInstance());
	}

	/** Parses the ISO-8601 text; an empty value is no time. */
	public static Duration getDurationFor(ConfigKey key, AudioCapabilities remoteConfig) {
		String text = value(key, remoteConfig).asString().trim();
		return text.isEmpty() ? Duration.ZERO : Duration.parse(text);
	}

	public static Duration getDurationFrom(ConfigKey key, AudioCapabilities remoteConfig) {
		return getDurationFor(key, remoteConfig);
	}
}
