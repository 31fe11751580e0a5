/*
 * A task contract that exposes timing, priority, state flags and a value, orders tasks against
 * each other and matches them against an ItemFilter.
 */
package app.pool;

import java.time.Duration;
import java.time.Instant;

import pooling.ItemFilter;

public interface ScheduledTask<T> extends Comparable<ScheduledTask<T>> {
    void cancel();

    Duration getDelay();

    Instant getDeadline();

    int getPriority();

    Duration getTimeout();

    T getValue();

    boolean isDone();

    boolean isPaused();

    boolean isRunning();

    boolean matches(ItemFilter itemFilter);

    void run();
}
