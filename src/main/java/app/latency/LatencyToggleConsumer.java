/*
 * Forwards a captured enabled flag to a latency listener's onEnabledChanged, so callers can notify
 * a listener that may be null through Optional.ifPresent.
 */
package app.latency;

import java.util.function.Consumer;

public final class LatencyToggleConsumer implements Consumer<UserLatencyDialogFragment.UserLatencyListener> {
    public final UserLatencyDialogFragment fragment;
    public final boolean enabled;
    public LatencyToggleConsumer(final UserLatencyDialogFragment fragment, final boolean enabled) {
        this.fragment = fragment;
        this.enabled = enabled;
    }
    @Override
    public final void accept(final UserLatencyDialogFragment.UserLatencyListener listener) {
        listener.onEnabledChanged(this.enabled);
    }
}
