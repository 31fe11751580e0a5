/*
 * A closeable pool contract that hands out items, clears them and accepts ByteBuffer writes.
 */
package app.pool;

import java.io.Closeable;
import java.nio.ByteBuffer;

public interface ObjectPool<T> extends Closeable {
    T acquire();

    void clear();

    void write(ByteBuffer byteBuffer);
}
