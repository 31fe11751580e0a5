package app.audio.effects;

import android.os.Bundle;
import android.util.Pair;

import java.util.function.Function;

/** Maps a key to the (key, value) pair of the bundle, for the summary entries. */
public final class BundleValueMapper implements Function<String, Pair<String, Object>> {
    public final int kind;
    public final Bundle bundle;

    public BundleValueMapper(int kind, Bundle bundle) {
        this.kind = kind;
        this.bundle = bundle;
    }

    @Override
    public final Pair<String, Object> apply(String key) {
        return Pair.create(key, bundle.get(key));
    }
}
