// Stands in for datatransport's backend client, made from the context and its configuration.
package client;

import android.content.Context;

public final class ClientImpl {
	public final Context context;
	public final ClientConfig config;

	public ClientImpl(Context context, ClientConfig config) {
		this.context = context;
		this.config = config;
	}
}
