/*
 * Passes values equal to the captured target under Objects.equals, so a null target passes only
 * null; kind never affects the result.
 */
package app.matchers;

import java.util.Objects;
import java.util.function.Predicate;

public final class EqualsPredicates implements Predicate<Object> {
    public final int kind;
    public final Object target;

    public EqualsPredicates(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final boolean test(Object obj) {
        return Objects.equals(obj, target);
    }
}
