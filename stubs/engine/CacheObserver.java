// Stands in for the observer that invalidates SettingsCache when the settings provider changes.
package engine;

import android.database.ContentObserver;

public final class CacheObserver extends ContentObserver {
	public final int kind;

	public CacheObserver(int kind) {
		super(null);
		this.kind = kind;
	}

	@Override
	public void onChange(boolean selfChange) {
		SettingsCache.invalidated.set(true);
	}
}
