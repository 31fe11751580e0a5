/*
 * Consumer that adds each accepted String as an action on the wrapped IntentFilter, so it can be
 * passed to forEach or ifPresent over action names.
 */
package app.callbacks2;

import android.content.IntentFilter;

public final class IntentActionAdder implements java.util.function.Consumer {
    public final IntentFilter filter;
    public final int kind;
    public IntentActionAdder(IntentFilter filter, int kind) {
        this.kind = kind;
        this.filter = filter;
    }

    public void accept(Object value) {
        int kind = this.kind;
        IntentFilter filter = this.filter;
        // Every kind, including 0, takes this same path; a non-String value throws
        // ClassCastException.
        switch (kind) {
            default: {
                String action = (String) value;
                filter.addAction(action);
                break;
            }
        }
    }

    /**
     * Both branches return the default composition, so kind does not change how chaining works.
     */
    public java.util.function.Consumer andThen(java.util.function.Consumer after) {
        int kind = this.kind;
        switch (kind) {
            case 0:
                return java.util.function.Consumer.super.andThen(after);
            default:
                return java.util.function.Consumer.super.andThen(after);
        }
    }
}
