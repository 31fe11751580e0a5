package app.callbacks2;

import androidx.preference.PreferenceGroup;

import java.util.function.IntFunction;

import tuple.Quadruple;

/**
 * Maps an index to an element of the captured target: kind 0 reads a preference of a
 * PreferenceGroup, any other kind the element of a Quadruple (0 first … 3 fourth).
 */
public final class IndexedMapper implements IntFunction {
    public final int kind;
    public final Object target;

    public IndexedMapper(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final Object apply(int index) {
        switch (this.kind) {
            case 0:
                return ((PreferenceGroup) this.target).getPreference(index);
            default: {
                Quadruple quadruple = (Quadruple) this.target;
                switch (index) {
                    case 0:
                        return quadruple.first;
                    case 1:
                        return quadruple.second;
                    case 2:
                        return quadruple.third;
                    case 3:
                        return quadruple.fourth;
                    default:
                        throw new IndexOutOfBoundsException();
                }
            }
        }
    }
}
