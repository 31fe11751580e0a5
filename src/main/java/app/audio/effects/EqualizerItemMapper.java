/*
 * Turns an index into one item of an equalizer's description, for streams over preset or band
 * indices; each index is narrowed to short for the Equalizer call.
 */
package app.audio.effects;

import android.media.audiofx.Equalizer;
import android.util.Range;

import java.util.function.IntFunction;

/** Kind 0: the name of preset i. Kind 1: band i's center frequency and range. */
public final class EqualizerItemMapper implements IntFunction<Object> {
    public final int kind;
    public final Equalizer equalizer;

    public EqualizerItemMapper(int kind, Equalizer equalizer) {
        this.kind = kind;
        this.equalizer = equalizer;
    }

    @Override
    public final Object apply(int i) {
        switch (kind) {
            case 0:
                return equalizer.getPresetName((short) i);
            default: {
                // Holds the band's low and high edges in milliHertz, in that order.
                int[] range = equalizer.getBandFreqRange((short) i);
                return new EqualizerSettings.BandFrequency(equalizer.getCenterFreq((short) i), Range.create(range[0], range[1]));
            }
        }
    }
}
