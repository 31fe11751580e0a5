/*
 * Supplies the boolean fallback for a preference by parsing the key's default text, for use when
 * nothing is stored.
 */
package app.prefs;

import android.content.Context;

import java.util.function.Supplier;

public final class BooleanPrefSupplier implements Supplier<Boolean> {
    public final PreferenceStore store;
    public final PreferenceStore.PreferenceKey preferenceKey;
    public final Context context;

    public BooleanPrefSupplier(PreferenceStore store, PreferenceStore.PreferenceKey preferenceKey, Context context) {
        this.store = store;
        this.preferenceKey = preferenceKey;
        this.context = context;
    }

    @Override
    public final Boolean get() {
        var defaultValueOpt = PreferenceStore.getDefaultValue(preferenceKey, context);
        var value = defaultValueOpt.orElse(null);
        // parseBoolean gives false for null, so a key with no default yields false; only "true",
        // in any letter case, yields true.
        return Boolean.parseBoolean(value);
    }
}
