/*
 * For kind 0, builds a UserLatencyDialogFragment whose arguments come from a request Bundle,
 * remote config values and a measured Duration. For any other kind, writes a ConfigSnapshot's text
 * to a private file while holding a lock. The first and second constructor objects are cast
 * according to kind, so a mismatched pair throws ClassCastException only when call runs. The work
 * runs on whichever thread invokes call, and an IOException from the write path goes back to that
 * caller.
 */
package app.callbacks2;

import android.content.Context;
import android.os.Bundle;
import android.util.Range;

import androidx.fragment.app.Fragment;

import app.media.Keys;
import app.callbacks.ValuePredicate;
import java.time.Duration;
import java.util.Optional;

import config.Config;
import config.ConfigKey;
import app.latency.UserLatencyDialogFragment;

import com.google.firebase.remoteconfig.internal.ConfigCacheClient;
import com.google.firebase.remoteconfig.internal.ConfigStorageClient;
import configcache.ConfigSnapshot;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

public final class CallableTask implements Callable {
    public final Object first;
    /**
     * Selects the branch in call: 0 builds the dialog, and any other value writes the snapshot.
     */
    public final int kind;
    public final Object second;

    public CallableTask(Object first, int kind, Object second) {
        this.kind = kind;
        this.first = first;
        this.second = second;
    }

    @Override
    public final Object call() throws IOException {
        switch (this.kind) {
            case 0:
                Bundle bundle = (Bundle)this.first;
                Duration duration = (Duration)this.second;
                boolean enabled = bundle.getBoolean(Keys.EXTRA_LATENCY_ENABLED_KEY);
                // The user minimum comes from the bundle when present, otherwise from the
                // configured default. The upper bound is raised to at least the minimum because
                // Range.create rejects lower > upper. For example, minimum 0.5 with a configured
                // maximum of 0.3 gives [0.5, 0.5].
                double minimum = bundle.containsKey(Keys.EXTRA_USER_LATENCY_SECONDS_KEY) ? bundle.getDouble(Keys.EXTRA_USER_LATENCY_SECONDS_KEY) : Config.getDouble(ConfigKey.USER_LATENCY_DEFAULT_MINIMUM_SECONDS);
                Range userRange = Range.create(minimum, Math.max(minimum, Config.getDouble(ConfigKey.USER_LATENCY_MAXIMUM_SECONDS)));
                // When ValuePredicate 19 accepts the user range, it is replaced by SwitchFunction
                // 23's widened range, mapped again by ValueExtractorFunction 20. Otherwise the
                // user range is used unchanged.
                Range latencyRange = (Range)Optional.of(userRange).filter(new ValuePredicate(19))
                        .map(new SwitchFunction(23)).map(new ValueExtractorFunction(20)).orElse(userRange);
                double minLatency = bundle.containsKey(Keys.EXTRA_LATENCY_SECONDS_KEY) ? bundle.getDouble(Keys.EXTRA_LATENCY_SECONDS_KEY) : ((Double) latencyRange.getLower()).doubleValue();
                Bundle extras = new Bundle(1);
                extras.putDoubleArray("USER_LATENCY_RANGE", new double[] { (Double)userRange.getLower(), (Double)userRange.getUpper() });
                // Converts the duration to seconds and clamps it into the latency range. For
                // example, 2.5 s against [0.1, 2.0] gives 2.0, and 50 ms gives 0.1.
                double latency = (Double)latencyRange.clamp(((double)duration.toNanos()) / ((double)TimeUnit.SECONDS.toNanos(1L)));
                int tagIndex = UserLatencyDialogFragment.TAG_INDEX;
                Bundle arguments = new Bundle(5);
                arguments.putBoolean("ENABLED", enabled);
                arguments.putDouble("MIN_LATENCY", minLatency);
                arguments.putDoubleArray("LATENCY_RANGE", new double[] { (Double)latencyRange.getLower(), (Double)latencyRange.getUpper() });
                arguments.putDouble("LATENCY", latency);
                arguments.putParcelable("EXTRAS", extras);
                Fragment fragment = new UserLatencyDialogFragment();
                fragment.setArguments(arguments);
                return fragment;
            default:
                ConfigCacheClient owner = (ConfigCacheClient)this.first;
                ConfigSnapshot value = (ConfigSnapshot)this.second;
                ConfigStorageClient storage = owner.b;
                // Holding the storage object's monitor stops other writes that synchronize on the
                // same object from interleaving with this one.
                synchronized(storage) {
                    java.lang.String fileName = storage.b;
                    Context context = storage.a;
                    // MODE_PRIVATE replaces any earlier contents, so the file holds only the
                    // latest snapshot.
                    FileOutputStream stream = context.openFileOutput(fileName, Context.MODE_PRIVATE);
                    // Closing in finally releases the file even when the write throws; the
                    // exception still reaches call's caller.
                    try {
                        byte[] bytes = value.toString().getBytes("UTF-8");
                        stream.write(bytes);
                    } finally {
                        stream.close();
                    }
                }
                return null;
        }
    }
}
