/*
 * Puts an in-process media session service behind MediaSessionManager by swapping its hidden
 * binder field for a dynamic proxy. createSession builds a Record and two AIDL proxies: the
 * session side stores state in the Record and fans each change out to controllers through tell,
 * and the controller side maps each controller call onto the app's ISessionCallback. The
 * Controller shadow finds its Record by the token's binder when constructed, so install must come
 * before sessions are made and a session before its controllers.
 */
package com.dalrato.norviren;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.MediaMetadata;
import android.media.session.ISession;
import android.media.session.ISessionCallback;
import android.media.session.ISessionController;
import android.media.session.ISessionManager;
import android.media.session.MediaController;
import android.media.session.MediaSession;
import android.media.session.MediaSessionManager;
import android.media.session.PlaybackState;
import android.os.Binder;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Pair;
import android.view.KeyEvent;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaController;

/**
 * Plays the system's media session service, which Robolectric leaves out (its session manager
 * answers nothing): a session the app makes is registered here; every controller made from its
 * token (the {@link Controller} shadow, enabled for all tests in robolectric.properties) sends its
 * commands, transport controls and media buttons to the session's callback, and hears the
 * session's metadata, playback state, extras, events and session activity, on its callbacks'
 * handlers, as the system server passes them on. {@link #install} runs at each app launch.
 */
public final class SessionSystem {
    /** The sessions made since the last install, by their controller binder. */
    static final Map<IBinder, Record> records = new ConcurrentHashMap<>();

    /** One session as the system holds it, and the controllers made from its token. */
    static final class Record {
        /**
         * Volatile because the session sets these on one thread while controllers may read them on
         * another.
         */
        volatile MediaMetadata metadata;
        volatile PlaybackState playbackState;
        volatile Bundle extras;
        volatile PendingIntent sessionActivity;
        /**
         * Copy-on-write so tell can walk the list while new controllers add themselves.
         */
        final List<Controller> controllers = new CopyOnWriteArrayList<>();

        /**
         * Each callback runs by a post to its own handler, not directly on the session's thread.
         */
        void tell(Consumer<MediaController.Callback> event) {
            for (Controller controller : controllers) {
                for (Pair<MediaController.Callback, Handler> pair : controller.registered) {
                    pair.second.post(() -> event.accept(pair.first));
                }
            }
        }
    }

    private SessionSystem() {
    }

    /** Puts the session service behind the context's MediaSessionManager. */
    public static void install(Context context) throws Exception {
        // The map is static, so this drops sessions left from an earlier launch.
        records.clear();
        MediaSessionManager manager = context.getSystemService(MediaSessionManager.class);
        Field field = MediaSessionManager.class.getDeclaredField("mService");
        field.setAccessible(true);
        // Kept so every call except createSession goes on to the service that was there before.
        Object original = field.get(manager);
        field.set(manager, proxy(ISessionManager.class, (method, args) -> method.getName().equals("createSession")
                ? session((String) args[0], (ISessionCallback) args[1]) : method.invoke(original, args)));
    }

    static ISession session(String packageName, ISessionCallback callback) {
        Record record = new Record();
        ISessionController controller = proxy(ISessionController.class, (method, args) -> {
            String name = method.getName();
            switch (name) {
                case "getPackageName":
                    return packageName;
                case "sendMediaButton":
                    // The KeyEvent is wrapped in an ACTION_MEDIA_BUTTON intent, with pid and uid
                    // passed as 0.
                    callback.onMediaButtonFromController((String) args[0], 0, 0,
                            new Intent(Intent.ACTION_MEDIA_BUTTON).putExtra(Intent.EXTRA_KEY_EVENT, (KeyEvent) args[1]));
                    return true;
                default:
                    // A command or transport control: sendCommand goes to onCommand, play to
                    // onPlay, and so on, with the caller's pid and uid after its package.
                    String target = name.equals("skipToQueueItem") ? "onSkipToTrack"
                            : "on" + Character.toUpperCase(name.replaceFirst("^send", "").charAt(0)) + name.replaceFirst("^send", "").substring(1);
                    for (Method command : ISessionCallback.class.getMethods()) {
                        // Matched by name and by two extra parameters for the pid and uid.
                        if (command.getName().equals(target) && command.getParameterCount() == args.length + 2) {
                            Object[] forwarded = new Object[args.length + 2];
                            forwarded[0] = args[0];
                            // Example: args (pkg, a, b) become (pkg, 0, 0, a, b), the package
                            // first and the original arguments after pid and uid.
                            System.arraycopy(args, 1, forwarded, 3, args.length - 1);
                            forwarded[1] = 0;
                            forwarded[2] = 0;
                            return command.invoke(callback, forwarded);
                        }
                    }
                    // An unmatched call gives null, which proxy turns into false or 0 for a
                    // primitive return type.
                    return null;
            }
        });
        // Keyed by the controller's binder so the Controller shadow can find this record from a
        // session token.
        records.put(controller.asBinder(), record);
        return proxy(ISession.class, (method, args) -> {
            switch (method.getName()) {
                case "getController":
                    return controller;
                case "setMetadata":
                    MediaMetadata metadata = (MediaMetadata) args[0];
                    record.metadata = metadata;
                    // The state is stored before listeners hear of it, so a callback that reads it
                    // back gets the new value.
                    record.tell(listener -> listener.onMetadataChanged(metadata));
                    return null;
                case "setPlaybackState":
                    PlaybackState state = (PlaybackState) args[0];
                    record.playbackState = state;
                    record.tell(listener -> listener.onPlaybackStateChanged(state));
                    return null;
                case "setExtras":
                    Bundle extras = (Bundle) args[0];
                    record.extras = extras;
                    record.tell(listener -> listener.onExtrasChanged(extras));
                    return null;
                case "sendEvent":
                    record.tell(listener -> listener.onSessionEvent((String) args[0], (Bundle) args[1]));
                    return null;
                case "setLaunchPendingIntent":
                    // Only stored; controllers get no event for it.
                    record.sessionActivity = (PendingIntent) args[0];
                    return null;
                case "destroySession":
                    // Controllers are told, but the record stays in records and keeps its last
                    // state.
                    record.tell(MediaController.Callback::onSessionDestroyed);
                    return null;
                // Any other session call is accepted and has no effect.
                default:
                    return null;
            }
        });
    }

    /** A controller of a session made here reads the session's state from the system and hears its changes. */
    @Implements(MediaController.class)
    public static class Controller extends ShadowMediaController {
        final List<Pair<MediaController.Callback, Handler>> registered = new CopyOnWriteArrayList<>();
        Record record;

        @Override
        @Implementation
        protected void __constructor__(Context context, MediaSession.Token token) {
            super.__constructor__(context, token);
            // A token whose controller was not made here, or a null token, leaves record null, and
            // every getter then falls back to the plain shadow.
            record = token == null ? null : records.get(((ISessionController) token.getBinder()).asBinder());
            if (record != null) {
                record.controllers.add(this);
            }
        }

        @Override
        @Implementation
        protected MediaMetadata getMetadata() {
            // With a record, the system's state is returned, which is null until the session first
            // sets it.
            return record != null ? record.metadata : super.getMetadata();
        }

        @Override
        @Implementation
        protected PlaybackState getPlaybackState() {
            return record != null ? record.playbackState : super.getPlaybackState();
        }

        @Override
        @Implementation
        protected Bundle getExtras() {
            return record != null ? record.extras : super.getExtras();
        }

        @Override
        @Implementation
        protected PendingIntent getSessionActivity() {
            return record != null ? record.sessionActivity : super.getSessionActivity();
        }

        @Override
        @Implementation
        protected void registerCallback(MediaController.Callback callback, Handler handler) {
            super.registerCallback(callback, handler);
            // Without a handler, events go to a Handler on the calling thread's looper, or the
            // main looper when that thread has none.
            Looper looper = Looper.myLooper() != null ? Looper.myLooper() : Looper.getMainLooper();
            registered.add(Pair.create(callback, handler != null ? handler : new Handler(looper)));
        }

        @Override
        @Implementation
        protected void unregisterCallback(MediaController.Callback callback) {
            super.unregisterCallback(callback);
            // Removes by identity, so an equal but different callback object stays registered.
            registered.removeIf(pair -> pair.first == callback);
        }
    }

    interface Call {
        /**
         * Declared to throw Throwable so exceptions from reflective calls pass through unchanged.
         */
        Object invoke(Method method, Object[] args) throws Throwable;
    }

    /** An AIDL interface answered by the given call, behind a local binder that gives it back. */
    @SuppressWarnings("unchecked")
    static <T> T proxy(Class<T> type, Call call) {
        Binder binder = new Binder();
        T proxy = (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (self, method, args) -> {
            Object[] values = args == null ? new Object[0] : args;
            switch (method.getName()) {
                // The interface's own asBinder and the Object methods are answered here with
                // identity semantics and never reach call.
                case "asBinder":
                    return binder;
                case "hashCode":
                    return System.identityHashCode(self);
                case "equals":
                    return self == values[0];
                case "toString":
                    return type.getSimpleName() + "@" + Integer.toHexString(System.identityHashCode(self));
                default:
                    break;
            }
            Object result;
            try {
                result = call.invoke(method, values);
            } catch (InvocationTargetException e) {
                // Unwraps the reflective wrapper, so the caller sees the exception thrown by the
                // original service or the callback.
                throw e.getCause();
            }
            Class<?> returns = method.getReturnType();
            // A null result for a primitive return would fail on unboxing, so false, 0L, 0f, 0d or
            // 0 is returned instead.
            if (result == null && returns.isPrimitive() && returns != void.class) {
                return returns == boolean.class ? (Object) false : returns == long.class ? (Object) 0L
                        : returns == float.class ? (Object) 0f : returns == double.class ? (Object) 0d : (Object) 0;
            }
            return result;
        });
        // Lets queryLocalInterface on the binder hand back this proxy, so an AIDL Stub.asInterface
        // on it gives the proxy itself.
        binder.attachInterface((android.os.IInterface) proxy, type.getName());
        return proxy;
    }
}
