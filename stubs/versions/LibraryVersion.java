// Stands in for com.google.firebase.platforminfo.LibraryVersion: a library name and version that
// go into the user agent.
package versions;

public final class LibraryVersion {
	public final String libraryName;
	public final String version;

	public LibraryVersion(String libraryName, String version) {
		this.libraryName = libraryName;
		this.version = version;
	}
}
