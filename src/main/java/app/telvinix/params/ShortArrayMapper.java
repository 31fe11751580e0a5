/*
 * Maps an index into a short array to the element as a boxed Short or as its decimal string,
 * chosen by mode, for use as an IntFunction over indices.
 */
package app.telvinix.params;

import android.util.Range;

import app.audio.effects.AudioEffectSession;
import app.audio.effects.EqualizerSettings;

import java.util.Set;
import java.util.function.IntFunction;

public final class ShortArrayMapper implements IntFunction {
    /**
     * Modes 0 and 1 both yield the element as a Short, and every other value yields
     * Short.toString, so -5 becomes "-5".
     */
    public final int mode;
    public final short[] values;

    public ShortArrayMapper(short[] values, int mode) {
        this.mode = mode;
        this.values = values;
    }

    @Override // java.util.function.IntFunction
    public final Object apply(int index) {
        // An index outside the array throws ArrayIndexOutOfBoundsException in every mode.
        switch (this.mode) {
            case 0:
                return this.values[index];
            case 1: {
                // Unused read; loads the class as a side effect.
                Set<String> names = AudioEffectSession.NAMES;
                return Short.valueOf(this.values[index]);
            }
            default: {
                // Unused read; loads the class as a side effect.
                Range<Short> levelRange = EqualizerSettings.LEVEL_RANGE;
                return Short.toString(this.values[index]);
            }
        }
    }
}
