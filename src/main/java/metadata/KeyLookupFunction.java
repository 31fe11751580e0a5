/*
 * Looks up the integer key given at construction in the map passed to apply, boxing it to an
 * Integer, and returns the mapped value, or null when the key is absent.
 */
package metadata;

import java.util.Map;
import java.util.function.Function;

public final class KeyLookupFunction implements Function {
    public final /* synthetic */ int key;

    public KeyLookupFunction(final int key) {
        this.key = key;
    }

    @Override
    public final Object apply(final Object o) {
        final Map map = (Map)o;
        final Map<Integer, MetadataDialogFragment.MetadataKeyInfo> general_KEYS = MetadataDialogFragment.GENERAL_KEYS;
        return map.get(this.key);
    }
}
