package app.telvinix.params;

import java.util.function.Supplier;

import org.jboss.netty.buffer.ChannelBuffer;

/**
 * Each get() reads the next signed element from the shared reader, so successive calls read the
 * value in order.
 */
public final class NumberSupplier implements Supplier {
    public final ChannelBuffer reader;
    public final long length;

    public NumberSupplier(long length, ChannelBuffer reader) {
        this.reader = reader;
        this.length = length;
    }

    @Override // java.util.function.Supplier
    public final Object get() {
        // Each of the four elements takes a quarter of the value's length.
        return DmapTaggedParameter.readNumber(this.reader, (int) (this.length / 4));
    }
}
