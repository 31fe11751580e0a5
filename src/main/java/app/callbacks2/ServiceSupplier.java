/*
 * Supplies a name from RaopMediaBrowserService for the stored Context: the server name for kind 0
 * and the device name for any other kind. The lookup runs on each get call, not when the supplier
 * is built.
 */
package app.callbacks2;

import android.content.Context;

import com.dalrato.norviren.service.RaopMediaBrowserService;

import java.util.function.Supplier;

public final class ServiceSupplier implements Supplier {
	public final int kind;
	public final Context context;
	public ServiceSupplier(Context context, int kind) {
		this.kind = kind;
		this.context = context;
	}
	@Override
	public final Object get() {
		int mode = kind;
		final Context source = context;
		switch(mode) {
		case 0: {
			return RaopMediaBrowserService.getServerName(source);
		}
		default: {
			return RaopMediaBrowserService.getDeviceName(source);
		}
		}
	}
}
