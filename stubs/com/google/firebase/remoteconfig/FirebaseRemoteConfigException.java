// Stands in for com.google.firebase.remoteconfig.FirebaseRemoteConfigException.
package com.google.firebase.remoteconfig;

/**
 * Extends Exception directly, unlike the library's exception, which extends FirebaseException.
 */
public class FirebaseRemoteConfigException extends Exception {
	public FirebaseRemoteConfigException(String message) {
		super(message);
	}
}
