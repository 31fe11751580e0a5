/*
 * Captures a fragment and a latency value and hands both to a listener's onLatencyChanged, so
 * callers can notify a listener that may be null through Optional.ifPresent.
 */
package app.latency;

import java.util.function.Consumer;

public final class LatencyChangeConsumer implements Consumer<UserLatencyDialogFragment.UserLatencyListener> {
    public final UserLatencyDialogFragment fragment;
    public final float latency;
    public LatencyChangeConsumer(final UserLatencyDialogFragment fragment, final float latency) {
        this.fragment = fragment;
        this.latency = latency;
    }
    @Override
    public final void accept(final UserLatencyDialogFragment.UserLatencyListener listener) {
        listener.onLatencyChanged(this.fragment, this.latency);
    }
}
