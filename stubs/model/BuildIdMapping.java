// Stands in for Crashlytics' BuildIdMappingForArch: a native library's build id for one ABI.
package model;

public final class BuildIdMapping {
	public final String arch;
	public final String libraryName;
	public final String buildId;

	public BuildIdMapping(String arch, String libraryName, String buildId) {
		this.arch = arch;
		this.libraryName = libraryName;
		this.buildId = buildId;
	}
}
