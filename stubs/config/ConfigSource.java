// Stands in for a measurement settings source: where a settings value is read from (a name).
package config;

public final class ConfigSource {
	public final String name;

	public ConfigSource(String name) {
		this.name = name;
	}
}
