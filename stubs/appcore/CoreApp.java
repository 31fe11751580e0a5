// Stands in for com.google.firebase.FirebaseApp (the app's code names it CoreApp): the default
// app, made once per process (MyApplication makes it at start) from the
// application context. components looks up the Firebase components by the type they serve.
package appcore;

import android.content.Context;

import com.google.firebase.installations.FirebaseInstallations;

import installations.InstallationsApi;

public final class CoreApp {
	private static CoreApp defaultApp;

	private final Context applicationContext;
	/** The application context, under the name the app's installation code reads. */
	public final Context a;
	public final Components components = new Components();

	private CoreApp(Context applicationContext) {
		this.applicationContext = applicationContext;
		this.a = applicationContext;
	}

	public static synchronized CoreApp initializeApp(Context context) {
		if (defaultApp == null) {
			Context application = context.getApplicationContext();
			defaultApp = new CoreApp(application != null ? application : context);
		}
		return defaultApp;
	}

	public static synchronized CoreApp getInstance() {
		if (defaultApp == null) {
			throw new IllegalStateException("Default FirebaseApp is not initialized in this process. "
					+ "Make sure to call FirebaseApp.initializeApp(Context) first.");
		}
		return defaultApp;
	}

	/** The default app is never deleted here, so this always passes. */
	public void checkNotDeleted() {
	}

	/** checkNotDeleted, under the name the app's installation code calls. */
	public void a() {
		checkNotDeleted();
	}

	public Context getApplicationContext() {
		return applicationContext;
	}

	public static final class Components {
		/** The component serving the type, or null when there is none. */
		public Object get(Class<?> type) {
			if (type == InstallationsApi.class) {
				return FirebaseInstallations.getInstance();
			}
			return null;
		}
	}
}
