/*
 * Writes one value into the bundle captured at construction, with kind choosing the key: kind 0
 * stores a Boolean as the entitlement flag, kind 1 a Double as the latency in seconds, and any
 * other kind a Double as the user latency in seconds.
 */
package app.media;

import android.os.Bundle;

import java.util.function.Consumer;

/** Writes a value into the captured bundle under the key selected by kind. */
public final class BundleWriters implements Consumer {
    public final int kind;
    public final Bundle bundle;

    public BundleWriters(int i, Bundle bundle) {
        this.kind = i;
        this.bundle = bundle;
    }

    @Override // java.util.function.Consumer
    public final void accept(Object obj) {
        Bundle bundle = this.bundle;
        // Each case unboxes the value, so a null or a value of the wrong type throws instead of
        // being written.
        switch (this.kind) {
            case 0:
                Boolean active = (Boolean) obj;
                bundle.putBoolean(Keys.ENTITLEMENT_ACTIVE_KEY, active.booleanValue());
                return;
            case 1:
                Double latency = (Double) obj;
                bundle.putDouble(Keys.EXTRA_LATENCY_SECONDS_KEY, latency.doubleValue());
                return;
            default:
                bundle.putDouble(Keys.EXTRA_USER_LATENCY_SECONDS_KEY, ((Double) obj).doubleValue());
                return;
        }
    }

    /**
     * Every kind falls back to the interface's default composition; the switch changes nothing.
     */
    @Override // java.util.function.Consumer
    public final Consumer andThen(Consumer consumer) {
        switch (this.kind) {
            case 0:
                return Consumer.super.andThen(consumer);
            case 1:
                return Consumer.super.andThen(consumer);
            default:
                return Consumer.super.andThen(consumer);
        }
    }
}
