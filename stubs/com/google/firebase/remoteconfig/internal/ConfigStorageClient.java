// Stands in for Remote Config's internal file storage of one config container: the app's own
// code (CallableTask) writes a container's JSON to fileName in the app's private files.
package com.google.firebase.remoteconfig.internal;

import android.content.Context;

public final class ConfigStorageClient {
	public final Context context;
	public final String fileName;

	public ConfigStorageClient(Context context, String fileName) {
		this.context = context;
		this.fileName = fileName;
	}
}
