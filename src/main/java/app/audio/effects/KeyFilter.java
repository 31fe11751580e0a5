package app.audio.effects;

import java.util.Set;
import java.util.function.Predicate;

/** Keeps the keys of one effect's key set (the kind names the effect: 1 loudness, 2 reverb, 3 virtualizer, 4 bass boost). */
public final class KeyFilter implements Predicate<String> {
    public final Set<String> keys;
    public final int kind;

    public KeyFilter(Set<String> keys, int kind) {
        this.keys = keys;
        this.kind = kind;
    }

    @Override
    public final boolean test(String key) {
        return keys.contains(key);
    }
}
