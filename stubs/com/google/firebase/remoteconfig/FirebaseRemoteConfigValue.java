// Stands in for com.google.firebase.remoteconfig.FirebaseRemoteConfigValue: one parameter's value
// and where it came from (VALUE_SOURCE_* of AudioCapabilities, the Remote Config stand-in).
package com.google.firebase.remoteconfig;

public interface FirebaseRemoteConfigValue {
	String asString();

	long asLong();

	double asDouble();

	boolean asBoolean();

	int getSource();
}
