/*
 * Keeps returned buffers in a deque used as a stack: write pushes a cleared buffer at the head,
 * acquire pops the most recently returned one after evict has dropped entries older than
 * config.clock, and clear trims from the tail, where the oldest entries sit. Every method except
 * toString holds the pool's lock, so lent and idle change together.
 */
package pooling;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.Iterator;
import java.util.NoSuchElementException;

import app.buffer.SimpleBufferPool;
import app.pool.ObjectPool;
import app.pool.PoolBase;

/**
 * Lends buffers made by the factory and takes them back. At most bufferCapacityLimit buffers are
 * out at once (acquire throws NoSuchElementException past that; -1 means no limit), at most
 * maximumBufferCount idle ones are kept, and idle ones older than the configured time are dropped.
 */
public class BoundedBufferPool<T> implements ObjectPool<T> {
    public final PoolBase<T> factory;
    public final SimpleBufferPool<T> config;
    public final ArrayDeque<Idle> idle = new ArrayDeque<>();
    /**
     * Count of buffers handed out and not yet written back; write floors it at zero, so an extra
     * return cannot drive it negative.
     */
    public int lent;
    public boolean closed;

    public final class Idle {
        public final T item;
        /**
         * Taken when the buffer is returned, in System.nanoTime units, which are only meaningful
         * as differences.
         */
        public final long since = System.nanoTime();

        Idle(T item) {
            this.item = item;
        }
    }

    public BoundedBufferPool(PoolBase<T> factory, SimpleBufferPool<T> config) {
        this.factory = factory;
        this.config = config;
    }

    @Override
    public synchronized T acquire() {
        if (closed) {
            throw new IllegalStateException("Pool closed");
        }
        evict();
        Idle entry = idle.pollFirst();
        if (entry == null && config.bufferCapacityLimit >= 0 && lent >= config.bufferCapacityLimit) {
            throw new NoSuchElementException("Pool exhausted");
        }
        lent++;
        // A reused buffer skips the factory; the factory is called only when no idle entry
        // survived eviction.
        return entry != null ? entry.item : factory.create();
    }

    @SuppressWarnings("unchecked")
    @Override
    public synchronized void write(ByteBuffer byteBuffer) {
        lent = Math.max(0, lent - 1);
        // Past the idle cap, or after close, the buffer is not kept, but it has already been
        // counted back in lent.
        if (closed || idle.size() >= config.maximumBufferCount) {
            return;
        }
        ((Buffer) byteBuffer).clear();
        idle.addFirst(new Idle((T) byteBuffer));
    }

    @Override
    public synchronized void clear() {
        // A negative minimum keeps nothing.
        int keep = Math.max(0, config.minimumBufferCount);
        while (idle.size() > keep) {
            idle.pollLast();
        }
    }

    @Override
    public synchronized void close() {
        closed = true;
        idle.clear();
    }

    public synchronized void evict() {
        Duration clock = config.clock;
        if (clock == null) {
            return;
        }
        long now = System.nanoTime();
        for (Iterator<Idle> it = idle.iterator(); it.hasNext(); ) {
            if (now - it.next().since > clock.toNanos()) {
                it.remove();
            }
        }
    }

    @Override
    public String toString() {
        return "BoundedBufferPool{lent=" + lent + ", idle=" + idle.size() + ", factory=" + factory + "}";
    }
}
