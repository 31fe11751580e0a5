// Stands in for com.google.firebase.installations.FirebaseInstallationsException.
package com.google.firebase.installations;

/**
 * Has one fixed message and no status, unlike the library's exception, which carries a Status.
 */
public class FirebaseInstallationsException extends Exception {
	public FirebaseInstallationsException() {
		super("Firebase Installations Service is unavailable.");
	}
}
