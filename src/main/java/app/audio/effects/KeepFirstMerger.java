package app.audio.effects;

import java.util.function.BinaryOperator;

/** Merge function for toMap: of two values under one key the first one stays. */
public final class KeepFirstMerger implements BinaryOperator<Object> {
    @Override
    public final Object apply(Object first, Object second) {
        return first;
    }
}
