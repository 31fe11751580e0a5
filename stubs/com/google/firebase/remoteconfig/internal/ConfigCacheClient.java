// Stands in for Remote Config's internal ConfigCacheClient: holds one config container (defaults,
// fetched or activated) in memory. The storage client b names the file the container belongs to.
// Member names are those the app's code calls: d(container) puts, b() gets.
package com.google.firebase.remoteconfig.internal;

import configcache.ConfigSnapshot;
import tasks.TaskBase;
import tasks.Tasks;

public final class ConfigCacheClient {
	public final ConfigStorageClient b;
	private ConfigSnapshot container;

	public ConfigCacheClient(ConfigStorageClient storageClient) {
		this.b = storageClient;
	}

	/** Replaces the held container; the task completes with it. */
	public TaskBase<ConfigSnapshot> d(ConfigSnapshot container) {
		synchronized (this) {
			this.container = container;
		}
		return (TaskBase<ConfigSnapshot>) Tasks.forResult(container);
	}

	/** The held container, or null when there is none. */
	public TaskBase<ConfigSnapshot> b() {
		return (TaskBase<ConfigSnapshot>) Tasks.forResult(peek());
	}

	public synchronized ConfigSnapshot peek() {
		return container;
	}
}
