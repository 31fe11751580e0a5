/*
 * Function chosen by kind: kind 0 looks up a preference on the fragment by key, and any other kind
 * reads the value from a media host passed as the argument.
 */
package app.callbacks2;

import com.dalrato.norviren.fragment.SettingsPreferenceFragment;

import java.util.function.Function;

public final class PreferenceFunction implements Function {
    public final int kind;
    public final SettingsPreferenceFragment fragment;

    public PreferenceFunction(SettingsPreferenceFragment fragment, int kind) {
        this.kind = kind;
        this.fragment = fragment;
    }

    @Override
    public final Object apply(Object stack) {
        return switch (kind) {
            // Only this case uses the fragment; the argument must be a CharSequence key.
            case 0 -> this.fragment.findPreference((CharSequence) stack);
            default -> ((SettingsPreferenceFragment.MediaHost) stack).getValue();
        };
    }

    @Override
    public final Function compose(Function before) {
        return Function.super.compose(before);
    }

    @Override
    public final Function andThen(Function after) {
        return Function.super.andThen(after);
    }
}
