/*
 * Function whose kind picks one of seven fixed lookups at apply time, ranging from device checks
 * and address casts to URI building and a reflective method lookup. Each kind casts the argument
 * to one expected type, so a mismatched argument throws ClassCastException. andThen and compose
 * keep their default behaviour.
 */
package app.media;

import android.media.AudioManager;
import android.net.Uri;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.text.style.URLSpan;
import android.util.Pair;

import app.callbacks2.ToIntMapper;

import java.io.File;
import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.util.function.Function;

public final class ValueExtractor implements Function {

    public final int kind;

    public ValueExtractor(int kind) {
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
        switch (kind) {
        case 0:
            // True when any output device maps through ToIntMapper(6) to a value not in
            // RaopServer.acceptedCodes; with no output devices the result is false.
            return java.util.Arrays.stream(((AudioManager) arg).getDevices(AudioManager.GET_DEVICES_OUTPUTS))
                    .mapToInt(new ToIntMapper(6)).filter(new ExcludedIdFilter())
                    .findAny().isPresent();
        case 1:
            return toInetSocketAddress((SocketAddress) arg);
        case 2:
            return Uri.fromFile((File) arg);
        case 3:
            URLSpan span = (URLSpan) arg;
            String url = span.getURL();
            // A span with a null URL yields null instead of a pair, and Optional.map turns that
            // into an empty result.
            return url != null ? Pair.create(span, Uri.parse(url)) : null;
        case 4:
            return ((PlaybackStateCompat.CustomAction) arg).getAction();
        case 5:
            return ((MediaControllerCompat) arg).getPlaybackState();
        default:
            // Any kind other than 0 to 5 reads the argument as a Class and looks up
            // getTitleTextView among that class's own declared methods, so inherited methods are
            // not found; the method is made accessible. The result is null if the class declares
            // no such method or access is refused.
            Class<?> clazz = (Class<?>) arg;
            try {
                Method method = clazz.getDeclaredMethod("getTitleTextView");
                method.setAccessible(true);
                return method;
            }
            catch(NoSuchMethodException | SecurityException e) {
            }
            return null;
        }
    }

    @Override
    public final Function compose(Function before) {
        switch (kind) {
        default:
            return Function.super.compose(before);
        }
    }

    private static InetSocketAddress toInetSocketAddress(SocketAddress socketAddress) {
        // Returns null for any other SocketAddress subtype, and for null.
        return socketAddress instanceof InetSocketAddress ?
                (InetSocketAddress) socketAddress : null;
    }
}
