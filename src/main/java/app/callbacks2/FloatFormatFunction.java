package app.callbacks2;

import java.text.Format;
import java.util.function.Function;

/**
 * Formats the captured float with the format it is applied to. Every kind does the same.
 */
public final class FloatFormatFunction implements Function {
    public final int kind;
    public final float value;

    public FloatFormatFunction(int kind, float value) {
        this.kind = kind;
        this.value = value;
    }

    @Override
    public final Object apply(Object obj) {
        return ((Format) obj).format(this.value);
    }
}
