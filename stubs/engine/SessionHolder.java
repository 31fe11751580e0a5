// Stands in for the measurement service's holder of the Context its settings are read with.
package engine;

import android.content.Context;

public final class SessionHolder {
	public final Context context;

	public SessionHolder(Context context) {
		this.context = context;
	}
}
