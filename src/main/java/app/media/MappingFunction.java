/*
 * One Function class whose kind field picks one of eleven fixed conversions at apply time, so a
 * single type can serve many stream and Optional map steps. Kinds 0 to 9 each cast the argument to
 * one expected type and read from it or act on it. Any other kind wraps a Class in a
 * WeakReference. andThen and compose keep the default behaviour for every kind.
 */
package app.media;

import android.media.AudioManager;
import android.os.Bundle;

import app.norviren.stream.AudioOutput;
import raop.RaopAudioHandler;
import org.jboss.netty.channel.Channel;
import androidx.collection.ArraySet;
import app.telvinix.params.DmapTaggedParameter;

import java.lang.ref.WeakReference;
import java.net.InetSocketAddress;
import java.util.Map;
import java.util.function.Function;

public final class MappingFunction implements Function {

    public final int kind;

    public MappingFunction(int kind) {
        this.kind = kind;
    }

    @Override
    public final Function andThen(Function after) {
        switch (kind) {
        default:
            return Function.super.andThen(after);
        }
    }

    @Override
    public final Object apply(Object arg) {
        // An argument of the wrong type for the chosen kind fails with ClassCastException. Kinds 6
        // and 7 act on the channel and return its ChannelFuture rather than a plain value.
        switch (kind) {
        case 0:
            return ((Throwable) arg).getLocalizedMessage();
        case 1:
            return ((DmapTaggedParameter) arg).bundle;
        case 2:
            return ((Map.Entry<?, String>) arg).getValue();
        case 3:
            return (AudioOutput) ((RaopAudioHandler) arg).getOutput();
        case 4:
            return ((AudioManager) arg)
                    .getProperty(AudioManager.PROPERTY_OUTPUT_FRAMES_PER_BUFFER);
        case 5:
            return ((ArraySet) arg).stream();
        case 6:
            return ((Channel) arg).disconnect();
        case 7:
            return ((Channel) arg).close();
        case 8:
            // An absent key yields true.
            return ((Bundle) arg).getBoolean("TRANSCODER_SHOULD_SEND_SERVICE_MESSAGE", true);
        case 9:
            return ((InetSocketAddress) arg).getPort();
        default:
            return new WeakReference<>((Class<?>) arg);
        }
    }

    @Override
    public final Function compose(Function before) {
        switch (kind) {
        default:
            return Function.super.compose(before);
        }
    }
}
