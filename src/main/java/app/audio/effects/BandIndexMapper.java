package app.audio.effects;

import android.media.audiofx.Equalizer;

import java.util.function.IntUnaryOperator;

/** Maps a frequency in milliHertz to the index of the equalizer band holding it. */
public final class BandIndexMapper implements IntUnaryOperator {
    public final short numberOfBands;
    public final Equalizer equalizer;

    public BandIndexMapper(short numberOfBands, Equalizer equalizer) {
        this.numberOfBands = numberOfBands;
        this.equalizer = equalizer;
    }

    @Override
    public final int applyAsInt(int frequency) {
        return Math.max(0, Math.min(numberOfBands - 1, equalizer.getBand(frequency)));
    }
}
