// Stands in for com.google.firebase.remoteconfig.FirebaseRemoteConfig (the app names it
// AudioCapabilities; getInstance(), current(), get() and describe() all give the one instance).
// Values come from the activated config, else from the defaults the app sets (its
// res/xml/remote_config_defaults), else the static defaults. There is no server, so nothing is
// ever fetched and the defaults stay in force.
package audio;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import appcore.CoreApp;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigValue;
import com.google.firebase.remoteconfig.internal.ConfigCacheClient;
import com.google.firebase.remoteconfig.internal.ConfigFetchHandler;
import com.google.firebase.remoteconfig.internal.ConfigMetadataClient;
import com.google.firebase.remoteconfig.internal.ConfigStorageClient;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Pattern;

import configcache.ConfigSnapshot;
import configcache.RealtimeUpdates;

public final class AudioCapabilities {
	public static final int VALUE_SOURCE_STATIC = 0;
	public static final int VALUE_SOURCE_DEFAULT = 1;
	public static final int VALUE_SOURCE_REMOTE = 2;

	private static final Pattern TRUE_PATTERN = Pattern.compile("^(1|true|t|yes|y|on)$", Pattern.CASE_INSENSITIVE);
	private static final Pattern FALSE_PATTERN = Pattern.compile("^(0|false|f|no|n|off|)$", Pattern.CASE_INSENSITIVE);

	private static AudioCapabilities instance;

	public final Context context;
	public final Executor executor;
	public final ConfigCacheClient defaultsCache;
	public final ConfigCacheClient activatedCache;
	public final ConfigFetchHandler fetchHandler;
	public final RealtimeUpdates realtimeHandler;

	private AudioCapabilities(Context context) {
		this.context = context;
		ExecutorService background = Executors.newSingleThreadExecutor(runnable -> {
			Thread thread = new Thread(runnable, "remote-config");
			thread.setDaemon(true);
			return thread;
		});
		executor = background;
		defaultsCache = new ConfigCacheClient(new ConfigStorageClient(context, "remote_config_defaults.json"));
		activatedCache = new ConfigCacheClient(new ConfigStorageClient(context, "remote_config_activate.json"));
		ConfigCacheClient fetchedCache = new ConfigCacheClient(new ConfigStorageClient(context, "remote_config_fetch.json"));
		SharedPreferences metadata = context.getSharedPreferences("remote_config_settings", Context.MODE_PRIVATE);
		fetchHandler = new ConfigFetchHandler(new ConfigMetadataClient(metadata), fetchedCache, background);
		realtimeHandler = new RealtimeUpdates(background);
	}

	public static synchronized AudioCapabilities getInstance() {
		if (instance == null) {
			instance = new AudioCapabilities(CoreApp.getInstance().getApplicationContext());
		}
		return instance;
	}

	public static AudioCapabilities current() {
		return getInstance();
	}

	public static AudioCapabilities get() {
		return getInstance();
	}

	public static AudioCapabilities describe() {
		return getInstance();
	}

	/**
	 * Puts the fetched config in force if it is newer than the activated one; the task tells
	 * whether it did.
	 */
	public Task<Boolean> activate() {
		// Unlike Firebase, which reads both caches on its executor and completes the task later,
		// this stub compares them at once and returns a task that is already complete.
		ConfigSnapshot fetched = fetchHandler.e.peek();
		ConfigSnapshot activated = activatedCache.peek();
		if (fetched == null || (activated != null && !fetched.fetchTime.after(activated.fetchTime))) {
			return Tasks.forResult(Boolean.FALSE);
		}
		// The fetched config stays in its cache here, whereas Firebase clears the fetched cache
		// and updates the A/B testing experiments once activation succeeds.
		activatedCache.d(fetched);
		realtimeHandler.notifyUpdated();
		return Tasks.forResult(Boolean.TRUE);
	}

	public FirebaseRemoteConfigValue getValue(String key) {
		String value = read(activatedCache, key);
		if (value != null) {
			return new Value(value, VALUE_SOURCE_REMOTE);
		}
		value = read(defaultsCache, key);
		if (value != null) {
			return new Value(value, VALUE_SOURCE_DEFAULT);
		}
		return new Value("", VALUE_SOURCE_STATIC);
	}

	public String getString(String key) {
		return getValue(key).asString();
	}

	public boolean getBoolean(String key) {
		return getValue(key).asBoolean();
	}

	public long getLong(String key) {
		return getValue(key).asLong();
	}

	public double getDouble(String key) {
		return getValue(key).asDouble();
	}

	private static String read(ConfigCacheClient cache, String key) {
		ConfigSnapshot container = cache.peek();
		return container == null ? null : container.configs.optString(key, null);
	}

	private static final class Value implements FirebaseRemoteConfigValue {
		private final String value;
		private final int source;

		Value(String value, int source) {
			this.value = value;
			this.source = source;
		}

		@Override
		public String asString() {
			return value;
		}

		@Override
		public long asLong() {
			if (source == VALUE_SOURCE_STATIC) {
				return 0L;
			}
			try {
				return Long.parseLong(value.trim());
			} catch (NumberFormatException e) {
				throw new IllegalArgumentException("[Value: " + value + "] cannot be converted to a long.", e);
			}
		}

		@Override
		public double asDouble() {
			if (source == VALUE_SOURCE_STATIC) {
				return 0.0;
			}
			try {
				return Double.parseDouble(value.trim());
			} catch (NumberFormatException e) {
				throw new IllegalArgumentException("[Value: " + value + "] cannot be converted to a double.", e);
			}
		}

		@Override
		public boolean asBoolean() {
			if (source == VALUE_SOURCE_STATIC) {
				return false;
			}
			if (TRUE_PATTERN.matcher(value).matches()) {
				return true;
			}
			if (FALSE_PATTERN.matcher(value).matches()) {
				return false;
			}
			throw new IllegalArgumentException("[Value: " + value + "] cannot be interpreted as a boolean.");
		}

		@Override
		public int getSource() {
			return source;
		}
	}
}
