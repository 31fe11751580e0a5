package app.pool;

import ui.layout.BaseDelegate;

public abstract class PoolBase<T> extends BaseDelegate {
    public PoolBase() {
        // Every pool subclass passes the same fixed value 4 to BaseDelegate.
        super(4);
    }
}
