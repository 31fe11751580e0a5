// Stands in for Crashlytics' report BinaryImage (and its Builder): a loaded native image. The uuid
// may be absent; name, size and base address are required.
package model;

public final class BinaryImage {
	public final String uuid;
	public final String name;
	public final long size;
	public final long baseAddress;

	BinaryImage(Builder builder) {
		uuid = builder.uuid;
		name = builder.name;
		size = builder.size;
		baseAddress = builder.baseAddress;
	}

	public static final class Builder {
		public String uuid;
		public String name;
		public Long size;
		public Long baseAddress;

		public BinaryImage build() {
			String missing = "";
			if (baseAddress == null) {
				missing += " baseAddress";
			}
			if (size == null) {
				missing += " size";
			}
			if (name == null) {
				missing += " name";
			}
			if (!missing.isEmpty()) {
				throw new IllegalStateException("Missing required properties:" + missing);
			}
			return new BinaryImage(this);
		}
	}
}
