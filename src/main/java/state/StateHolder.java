package state;

/**
 * Holder of a screen's saved state; the main activity keeps the current entry.
 */
public final class StateHolder {
    private StateHolder() {
    }

    public static final class Entry {
    }
}
