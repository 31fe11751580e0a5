package app.callbacks;

import android.content.SharedPreferences;

import java.util.function.IntFunction;

/**
 * Array constructors for Stream.toArray, as ArrayFactory kinds 10 and 12: kind 10 gives
 * SharedPreferences.Editor[], any other kind String[].
 */
public final class StringArrayFactories implements IntFunction {
    public final int kind;

    public StringArrayFactories(int kind) {
        this.kind = kind;
    }

    @Override
    public Object apply(int value) {
        switch (kind) {
            case 10:
                return new SharedPreferences.Editor[value];
            default:
                return new String[value];
        }
    }
}
