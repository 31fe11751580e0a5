// Stands in for Crashlytics' UserMetadata: a session's custom keys and internal keys, each written
// by a MetadataWriteTask (SerializeableKeysMap) that the app's own code (MultiTaskCallable) runs.
package usermetadata;

import java.util.concurrent.atomic.AtomicMarkableReference;
import java.util.concurrent.atomic.AtomicReference;

public final class UserMetadataCache {
	public final MetadataFileStore metadataStore;
	public final String sessionId;

	public UserMetadataCache(MetadataFileStore metadataStore, String sessionId) {
		this.metadataStore = metadataStore;
		this.sessionId = sessionId;
	}

	public static final class MetadataWriteTask {
		public final UserMetadataCache cache;
		public final boolean isInternal;
		/** The keys; marked while they have changes not yet written. */
		public final AtomicMarkableReference<KeysMap> map;
		/** The write job queued, if any. */
		public final AtomicReference<Runnable> queuedSerializer = new AtomicReference<>();

		public MetadataWriteTask(UserMetadataCache cache, boolean isInternal, KeysMap keys) {
			this.cache = cache;
			this.isInternal = isInternal;
			this.map = new AtomicMarkableReference<>(keys, false);
		}
	}
}
