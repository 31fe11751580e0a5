/*
 * An abstract factory: subclasses supply create, and toString prints the simple class name
 * followed by " []".
 */
package app.pool;

public abstract class PoolBase<T> {
    public PoolBase() {
    }

    public abstract T create();

    @Override
    public String toString() {
        return getClass().getSimpleName() + " []";
    }
}
