/*
 * Wraps a BoundedBufferPool behind the ObjectPool interface and runs every call under the write
 * half of one ReentrantReadWriteLock, so acquire, clear, close and write never overlap on the same
 * wrapper. The read lock is never taken.
 */
package app.pool;

import java.nio.ByteBuffer;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import pooling.BoundedBufferPool;

public final class SynchronizedObjectPool<T> implements ObjectPool<T> {
    public final ObjectPool<T> pool;

    /**
     * One lock per wrapper; because it is reentrant, a thread that already holds it can call back
     * into this wrapper without blocking.
     */
    public final ReentrantReadWriteLock lock = new ReentrantReadWriteLock();

    public SynchronizedObjectPool(BoundedBufferPool boundedBufferPool) {
        this.pool = boundedBufferPool;
    }

    @Override // app.pool.ObjectPool
    public final T acquire() {
        ReentrantReadWriteLock.WriteLock writeLock = this.lock.writeLock();
        writeLock.lock();
        try {
            // The finally block releases the lock even when the delegate throws, and that
            // exception then reaches the caller.
            return this.pool.acquire();
        } finally {
            writeLock.unlock();
        }
    }

    @Override // app.pool.ObjectPool
    public final void clear() {
        ReentrantReadWriteLock.WriteLock writeLock = this.lock.writeLock();
        writeLock.lock();
        try {
            this.pool.clear();
        } finally {
            writeLock.unlock();
        }
    }

    @Override // java.io.Closeable, java.lang.AutoCloseable
    public final void close() {
        ReentrantReadWriteLock.WriteLock writeLock = this.lock.writeLock();
        writeLock.lock();
        try {
            // Any exception from the delegate's close is dropped here, so close returns normally
            // and the lock is still released.
            this.pool.close();
        } catch (Exception e) {
        } finally {
            writeLock.unlock();
        }
    }

    @Override // app.pool.ObjectPool
    public final void write(ByteBuffer byteBuffer) {
        ReentrantReadWriteLock.WriteLock writeLock = this.lock.writeLock();
        writeLock.lock();
        try {
            // As with close, exceptions from the delegate's write are caught and discarded instead
            // of propagating.
            this.pool.write(byteBuffer);
        } catch (Exception e) {
        } finally {
            writeLock.unlock();
        }
    }

    @Override
    public final String toString() {
        return "SynchronizedObjectPool{pool=" + this.pool + "}";
    }
}
