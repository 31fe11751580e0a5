// Stands in for Firebase Installations' PersistedInstallationEntry: the FID (b), its
// registration status (f(): 1 attempt migration, 2 not generated, 3 unregistered, 4 registered,
// 5 register error) and the last server response (c: 0 none, 1 bad config, 2 FID deleted).
package com.google.firebase.installations;

public final class PersistedInstallationEntry {
	public static final int NOT_GENERATED = 2;
	public static final int UNREGISTERED = 3;
	public static final int REGISTERED = 4;
	public static final int REGISTER_ERROR = 5;

	public final String b;
	public final int c;
	private final int status;

	public PersistedInstallationEntry(String fid, int status, int response) {
		this.b = fid;
		this.status = status;
		this.c = response;
	}

	public int f() {
		return status;
	}
}
