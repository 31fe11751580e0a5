/*
 * Serves as an array constructor for IntFunction-based APIs such as Stream.toArray: given a
 * length, it returns a new array.
 */
package app.callbacks;

import android.content.SharedPreferences;

import app.prefs.PreferenceStore;

import java.util.UUID;
import java.util.function.IntFunction;

// Creates an array of the element type selected by kind.
public final class ArrayFactory implements IntFunction {
    /**
     * Kinds 0, 1, 3, 4 and 9 give CharSequence arrays. Kinds 2, 8 and any unlisted kind give
     * String, 6 and 11 give Number, 5 gives PreferenceKey, 7 gives UUID and 10 gives
     * SharedPreferences.Editor.
     */
    public final int kind;

    public ArrayFactory(int kind) {
        this.kind = kind;
    }

    /**
     * A negative length throws NegativeArraySizeException, zero returns an empty array, and every
     * slot starts as null.
     */
    @Override
    public Object apply(int value) {
        switch (kind) {
            case 0:
                return new CharSequence[value];
            case 1:
                return new CharSequence[value];
            case 2:
                return new String[value];
            case 3:
                return new CharSequence[value];
            case 4:
                return new CharSequence[value];
            case 5:
                return new PreferenceStore.PreferenceKey[value];
            case 6:
                return new Number[value];
            case 7:
                return new UUID[value];
            case 8:
                return new String[value];
            case 9:
                return new CharSequence[value];
            case 10:
                return new SharedPreferences.Editor[value];
            case 11:
                return new Number[value];
            default:
                return new String[value];
        }
    }
}
