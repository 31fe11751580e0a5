/*
 * Maps an object to an int by kind: kinds 0 and 1 give an update type's ordinal, 2 unboxes a
 * pair's first element, and any other kind gives the ordinal of the preference key held as a
 * pair's second element.
 */
package app.callbacks2;

import android.util.Pair;

import com.dalrato.norviren.fragment.MainFragment;

import app.prefs.PreferenceStore;

import java.util.function.ToIntFunction;

public final class StateOrdinalFunction implements ToIntFunction {
    public final int kind;

    public StateOrdinalFunction(int kind) {
        this.kind = kind;
    }

    @Override
    public final int applyAsInt(Object obj) {
        return switch (this.kind) {
            case 0 -> ((MainFragment.UpdateType) obj).ordinal();
            case 1 -> ((MainFragment.UpdateType) obj).ordinal();
            // A null first element throws NullPointerException when unboxed.
            case 2 -> (Integer) ((Pair) obj).first;
            default -> ((PreferenceStore.PreferenceKey) ((Pair) obj).second).ordinal();
        };
    }
}
