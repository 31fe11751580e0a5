// Stands in for Firebase's LibraryVersionComponent: a library version read from the Context.
package versions;

import android.content.Context;

public final class VersionComponent {
	private VersionComponent() {
	}

	public interface VersionExtractor {
		String extract(Context context);
	}
}
