package functions;

import java.util.function.Function;

/**
 * Applies the wrapped function. Kind 7 turns a failed parse (NumberFormatException) into null,
 * so one bad entry does not fail the whole list.
 */
public final class ChainedFunction implements Function<Object, Object> {
    public final int kind;
    public final Function function;

    public ChainedFunction(int kind, Function function) {
        this.kind = kind;
        this.function = function;
    }

    @Override
    public final Object apply(Object value) {
        try {
            return function.apply(value);
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
