package app.buffer;

import java.time.Duration;

/**
 * The settings of a buffer pool: how many idle buffers it keeps (maximum, and minimum kept on
 * clear, -1 for none), how many buffers it lends out at once, how long an idle buffer is kept,
 * and whether the pool reports its use.
 */
public final class SimpleBufferPool<T> {
    public boolean monitor = true;
    public int minimumBufferCount = 0;
    public int maximumBufferCount = PoolDefaults.DEFAULT_MAXIMUM_BUFFER_COUNT;
    public int bufferCapacityLimit = -1;
    public Duration clock = PoolDefaults.DEFAULT_DURATION;

    public void setMonitor(boolean monitor) {
        this.monitor = monitor;
    }

    public void setMinimumBufferCount(int minimumBufferCount) {
        this.minimumBufferCount = minimumBufferCount;
    }

    public void setMaximumBufferCount(int maximumBufferCount) {
        this.maximumBufferCount = maximumBufferCount;
    }

    public void setBufferCapacityLimit(int bufferCapacityLimit) {
        this.bufferCapacityLimit = bufferCapacityLimit;
    }

    public void setClock(Duration clock) {
        this.clock = clock;
    }
}
