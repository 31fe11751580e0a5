// Stands in for Crashlytics' MetaDataStore: where the custom keys of a session are written
// (fileStore gives a session's file).
package usermetadata;

import java.io.File;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

public final class MetadataFileStore {
	public static final Charset UTF_8 = StandardCharsets.UTF_8;

	public final FileStore fileStore;

	public MetadataFileStore(FileStore fileStore) {
		this.fileStore = fileStore;
	}

	public static void deleteFile(File file) {
		if (file.exists() && !file.delete()) {
			file.deleteOnExit();
		}
	}

	/** Stands in for Crashlytics' FileStore: a directory per session. */
	public static final class FileStore {
		private final File root;

		public FileStore(File root) {
			this.root = root;
		}

		public File getSessionFile(String sessionId, String fileName) {
			File dir = new File(root, sessionId);
			dir.mkdirs();
			return new File(dir, fileName);
		}
	}
}
