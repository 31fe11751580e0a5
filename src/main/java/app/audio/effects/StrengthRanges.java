package app.audio.effects;

import android.util.Range;

/** The BassBoost strength range, in per mille. */
public final class StrengthRanges {
    public static final Range<Short> STRENGTH_RANGE = Range.create((short) 0, (short) 1000);

    private StrengthRanges() {
    }
}
