// Stands in for Remote Config's internal file storage of one config container: the app's own
// code (CallableTask) writes a container's JSON to file b in the private files of context a.
package com.google.firebase.remoteconfig.internal;

import android.content.Context;

public final class ConfigStorageClient {
	public final Context a;
	public final String b;

	public ConfigStorageClient(Context context, String fileName) {
		this.a = context;
		this.b = fileName;
	}
}
