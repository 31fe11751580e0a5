/*
 * A stream filter over bundle keys: test passes a key exactly when the captured set contains it.
 */
package app.audio.effects;

import java.util.Set;
import java.util.function.Predicate;

/** Keeps the keys of the equalizer's key set. */
public final class KeyMatcher implements Predicate<String> {
    public final Set<String> keys;
    public final int kind;

    public KeyMatcher(Set<String> keys, int kind) {
        this.keys = keys;
        this.kind = kind;
    }

    @Override
    public final boolean test(String key) {
        return keys.contains(key);
    }
}
