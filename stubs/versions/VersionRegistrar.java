// Stands in for Firebase's GlobalLibraryVersionRegistrar: library versions registered at run
// time. The one instance is made on first use (by the app's component factory).
package versions;


import java.util.HashSet;
import java.util.Set;

public final class VersionRegistrar {
	public static volatile VersionRegistrar instance;

	private final Set<LibraryVersion> versions = new HashSet<>();

	public VersionRegistrar() {
	}

	public synchronized Set<LibraryVersion> getRegisteredVersions() {
		return new HashSet<>(versions);
	}
}
