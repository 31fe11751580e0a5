// Stands in for com.google.firebase.installations.FirebaseInstallations: a stable installation id
// (FID), made once (22 URL-safe Base64 characters of 16 random bytes, first four bits 0111) and
// persisted in the app's private preferences. There is no Firebase Installations server: the FID
// stays unregistered, and a registration or token fetch fails. The lettered members are those the
// app's own refresh code (SwitchRunnable) calls: m the lock, a the app, c the persisted entry, d
// the token check, h register, d(entry) fetch a token, e persist, l and k update the cached FID,
// i and j report failure and success.
package com.google.firebase.installations;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;
import android.util.Log;

import java.security.SecureRandom;

import appcore.CoreApp;
import installations.InstallationsClient;
import tasks.TaskImpl;
import tasks.Tasks;

public final class FirebaseInstallations implements InstallationsClient {
	private static final String TAG = "FirebaseInstallations";
	public static final Object m = new Object();
	private static FirebaseInstallations instance;

	public final CoreApp a;
	public final PersistedInstallation c;
	public final Utils d = new Utils();
	private String cachedFid;
	private Exception lastError;

	private FirebaseInstallations(CoreApp app) {
		a = app;
		c = new PersistedInstallation(app.getApplicationContext());
	}

	public static synchronized FirebaseInstallations getInstance() {
		if (instance == null) {
			instance = new FirebaseInstallations(CoreApp.getInstance());
		}
		return instance;
	}

	/** The FID, made and persisted (unregistered) on first use. */
	@Override
	public TaskImpl<String> getId() {
		String fid;
		synchronized (m) {
			PersistedInstallationEntry entry = c.c();
			if (entry.f() == PersistedInstallationEntry.NOT_GENERATED || entry.b == null) {
				entry = new PersistedInstallationEntry(createFid(), PersistedInstallationEntry.UNREGISTERED, 0);
				e(entry);
			}
			fid = entry.b;
		}
		k(fid);
		return (TaskImpl<String>) Tasks.forResult(fid);
	}

	/** Registers the FID with the server, which is not there. */
	public PersistedInstallationEntry h(PersistedInstallationEntry entry) throws FirebaseInstallationsException {
		throw new FirebaseInstallationsException();
	}

	/** Fetches an auth token from the server, which is not there. */
	public PersistedInstallationEntry d(PersistedInstallationEntry entry) throws FirebaseInstallationsException {
		throw new FirebaseInstallationsException();
	}

	public void e(PersistedInstallationEntry entry) {
		synchronized (m) {
			c.write(entry);
		}
	}

	public void l(PersistedInstallationEntry previous, PersistedInstallationEntry updated) {
		if (previous.b != null && !previous.b.equals(updated.b)) {
			k(updated.b);
		}
	}

	public synchronized void k(String fid) {
		cachedFid = fid;
	}

	public synchronized void i(Exception error) {
		lastError = error;
		Log.w(TAG, "Installation refresh failed", error);
	}

	public synchronized void j(PersistedInstallationEntry entry) {
		lastError = null;
		cachedFid = entry.b;
	}

	private static String createFid() {
		byte[] bytes = new byte[16];
		new SecureRandom().nextBytes(bytes);
		bytes[0] = (byte) (0x70 | (bytes[0] & 0x0F));
		return Base64.encodeToString(bytes, Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
	}

	/** The persisted installation entry (c() reads it). */
	public static final class PersistedInstallation {
		private final SharedPreferences preferences;

		PersistedInstallation(Context context) {
			preferences = context.getSharedPreferences("firebase_installations", Context.MODE_PRIVATE);
		}

		public PersistedInstallationEntry c() {
			return new PersistedInstallationEntry(preferences.getString("fid", null),
					preferences.getInt("status", PersistedInstallationEntry.NOT_GENERATED),
					preferences.getInt("response", 0));
		}

		void write(PersistedInstallationEntry entry) {
			preferences.edit().putString("fid", entry.b).putInt("status", entry.f()).putInt("response", entry.c).commit();
		}
	}

	/** a(entry): whether the entry's auth token must be fetched again (a registered entry has none here). */
	public static final class Utils {
		public boolean a(PersistedInstallationEntry entry) {
			return entry.f() == PersistedInstallationEntry.REGISTERED;
		}
	}
}
