/*
 * Cancels each CancellationSignal passed in; an element of another type fails with
 * ClassCastException, and null with NullPointerException.
 */
package app.callbacks;

import android.os.CancellationSignal;

import java.util.function.Consumer;

/**
 * Kind 26 cancels the signal.
 */
public final class SignalConsumers implements Consumer<Object> {
    public final int kind;

    public SignalConsumers(int kind) {
        this.kind = kind;
    }

    @Override
    public final void accept(Object obj) {
        ((CancellationSignal) obj).cancel();
    }
}
