// Stands in for com.google.firebase.installations.FirebaseInstallationsRegistrar. a(container) is
// its component factory: the installations instance.
package com.google.firebase.installations;

import components.ComponentContainer;

public final class FirebaseInstallationsRegistrar {
	private FirebaseInstallationsRegistrar() {
	}

	public static Object a(ComponentContainer container) {
		return FirebaseInstallations.getInstance();
	}
}
