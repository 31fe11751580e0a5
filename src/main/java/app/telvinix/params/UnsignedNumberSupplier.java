package app.telvinix.params;

import java.util.function.Supplier;

import org.jboss.netty.buffer.ChannelBuffer;

/**
 * Unsigned counterpart of NumberSupplier. Each get() consumes the next quarter of the value, so
 * call order matches byte order.
 */
public final class UnsignedNumberSupplier implements Supplier {
    public final ChannelBuffer reader;
    public final long length;

    public UnsignedNumberSupplier(long length, ChannelBuffer reader) {
        this.reader = reader;
        this.length = length;
    }

    @Override // java.util.function.Supplier
    public final Object get() {
        // Each of the four elements takes a quarter of the value's length.
        return DmapTaggedParameter.readUnsignedNumber(this.reader, (int) (this.length / 4));
    }
}
