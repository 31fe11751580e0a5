// Stands in for Firebase's DefaultUserAgentPublisher: the user agent "name/version ..." of the
// library versions known to the container and to the registrar.
package versions;


import java.util.Set;
import java.util.TreeSet;

public final class UserAgentPublisher {
	private final Set<LibraryVersion> versions;
	private final VersionRegistrar registrar;

	public UserAgentPublisher(Set<LibraryVersion> versions, VersionRegistrar registrar) {
		this.versions = versions;
		this.registrar = registrar;
	}

	public String getUserAgent() {
		Set<String> parts = new TreeSet<>();
		for (LibraryVersion v : versions) {
			parts.add(v.libraryName + "/" + v.version);
		}
		for (LibraryVersion v : registrar.getRegisteredVersions()) {
			parts.add(v.libraryName + "/" + v.version);
		}
		return String.join(" ", parts);
	}
}
