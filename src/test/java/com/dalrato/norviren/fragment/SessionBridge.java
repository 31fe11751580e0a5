package com.dalrato.norviren.fragment;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.content.Context;
import android.media.MediaMetadata;
import android.media.session.MediaController;
import android.media.session.MediaSession;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowMediaController;
import org.robolectric.shadows.ShadowMediaSession;
import org.robolectric.util.reflector.ForType;

/**
 * Plays the system's part between a media session and its controllers, which Robolectric leaves
 * unjoined (its session manager hands out binders that go nowhere): transport controls reach the
 * session's callback stub, as the system server would pass them, and the session's metadata and
 * extras reach the controllers made from its token. Enabled with
 * {@code @Config(shadows = {SessionBridge.class, SessionBridge.Session.class, SessionBridge.Controller.class})}.
 */
@Implements(className = "android.media.session.MediaController$TransportControls")
public class SessionBridge {
    static MediaSession session;
    static MediaMetadata metadata;
    static Bundle extras;
    static final List<MediaController> controllers = new ArrayList<>();

    @Implements(MediaSession.class)
    public static class Session extends ShadowMediaSession {
        @RealObject MediaSession real;

        @Implementation
        protected void __constructor__(Context context, String tag, Bundle info) {
            reflector(SessionReflector.class, real).__constructor__(context, tag, info);
            session = real;
            metadata = null;
            extras = null;
            controllers.clear();
        }

        @Implementation
        protected void setMetadata(MediaMetadata value) {
            reflector(SessionReflector.class, real).setMetadata(value);
            metadata = value;
            main(() -> controllers.forEach(controller -> {
                ShadowMediaController shadow = org.robolectric.shadow.api.Shadow.extract(controller);
                shadow.setMetadata(value);
                shadow.executeOnMetadataChanged(value);
            }));
        }

        @Implementation
        protected void setExtras(Bundle value) {
            reflector(SessionReflector.class, real).setExtras(value);
            extras = value;
            main(() -> controllers.forEach(controller -> {
                ShadowMediaController shadow = org.robolectric.shadow.api.Shadow.extract(controller);
                shadow.setExtras(value);
                new ArrayList<>(shadow.getCallbacks()).forEach(callback -> callback.onExtrasChanged(value));
            }));
        }
    }

    @Implements(MediaController.class)
    public static class Controller extends ShadowMediaController {
        @RealObject MediaController real;

        @Override
        @Implementation
        protected void __constructor__(Context context, MediaSession.Token token) {
            super.__constructor__(context, token);
            controllers.add(real);
            setMetadata(metadata);
            setExtras(extras);
        }

        @Implementation
        protected void sendCommand(String command, Bundle args, android.os.ResultReceiver cb) {
            call("onCommand", command, args, cb);
        }
    }

    @ForType(value = MediaSession.class, direct = true)
    interface SessionReflector {
        void __constructor__(Context context, String tag, Bundle info);

        void setMetadata(MediaMetadata metadata);

        void setExtras(Bundle extras);
    }

    static void main(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    static void call(String name, Object... args) {
        try {
            Field field = MediaSession.class.getDeclaredField("mCbStub");
            field.setAccessible(true);
            Object stub = field.get(session);
            List<Object> all = new ArrayList<>(Arrays.asList(RuntimeEnvironment.getApplication().getPackageName(),
                    Process.myPid(), Process.myUid()));
            all.addAll(Arrays.asList(args));
            for (Method method : stub.getClass().getMethods()) {
                if (method.getName().equals(name) && method.getParameterCount() == all.size()) {
                    method.invoke(stub, all.toArray());
                    return;
                }
            }
            throw new AssertionError("no " + name);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    @Implementation
    protected void prepare() {
        call("onPrepare");
    }

    @Implementation
    protected void play() {
        call("onPlay");
    }

    @Implementation
    protected void pause() {
        call("onPause");
    }

    @Implementation
    protected void stop() {
        call("onStop");
    }

    @Implementation
    protected void skipToNext() {
        call("onNext");
    }

    @Implementation
    protected void skipToPrevious() {
        call("onPrevious");
    }

    @Implementation
    protected void fastForward() {
        call("onFastForward");
    }

    @Implementation
    protected void rewind() {
        call("onRewind");
    }

    @Implementation
    protected void seekTo(long position) {
        call("onSeekTo", position);
    }

    @Implementation
    protected void sendCustomAction(String action, Bundle args) {
        call("onCustomAction", action, args);
    }
}
