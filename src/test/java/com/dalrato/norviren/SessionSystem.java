package com.dalrato.norviren;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.media.MediaMetadata;
import android.media.session.ISession;
import android.media.session.ISessionCallback;
import android.media.session.ISessionController;
import android.media.session.ISessionManager;
import android.media.session.MediaController;
import android.media.session.MediaSessionManager;
import android.os.Binder;
import android.os.Bundle;
import android.support.v4.media.session.MediaControllerCompat;
import android.view.KeyEvent;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Plays the system's media session service, which Robolectric leaves out (its session manager
 * answers nothing): a controller's commands reach the session's callback, and the metadata the
 * session sets reaches the controllers, as the system server passes them on.
 */
public final class SessionSystem {
    final List<MediaController> controllers = new CopyOnWriteArrayList<>();
    volatile MediaMetadata metadata;
    volatile Bundle extras;

    public static SessionSystem install(Context context) throws Exception {
        SessionSystem system = new SessionSystem();
        MediaSessionManager manager = context.getSystemService(MediaSessionManager.class);
        Field field = MediaSessionManager.class.getDeclaredField("mService");
        field.setAccessible(true);
        Object original = field.get(manager);
        field.set(manager, proxy(ISessionManager.class, (method, args) -> method.getName().equals("createSession")
                ? system.session((String) args[0], (ISessionCallback) args[1]) : method.invoke(original, args)));
        return system;
    }

    /** The framework controller under a compat controller, whose callbacks then hear the session. */
    public void watch(MediaControllerCompat controller) {
        MediaController framework = (MediaController) controller.getMediaController();
        controllers.add(framework);
        shadowOf(framework).setMetadata(metadata);
        shadowOf(framework).setExtras(extras);
    }

    ISession session(String packageName, ISessionCallback callback) {
        ISessionController controller = proxy(ISessionController.class, (method, args) -> {
            String name = method.getName();
            switch (name) {
                case "getPackageName":
                    return packageName;
                case "getMetadata":
                    return metadata;
                case "getExtras":
                    return extras;
                case "sendMediaButton":
                    callback.onMediaButtonFromController((String) args[0], 0, 0,
                            new Intent(Intent.ACTION_MEDIA_BUTTON).putExtra(Intent.EXTRA_KEY_EVENT, (KeyEvent) args[1]));
                    return true;
                default:
                    String target = name.equals("skipToQueueItem") ? "onSkipToTrack"
                            : "on" + Character.toUpperCase(name.replaceFirst("^send", "").charAt(0)) + name.replaceFirst("^send", "").substring(1);
                    for (Method command : ISessionCallback.class.getMethods()) {
                        if (command.getName().equals(target) && command.getParameterCount() == args.length + 2) {
                            Object[] forwarded = new Object[args.length + 2];
                            forwarded[0] = args[0];
                            System.arraycopy(args, 1, forwarded, 3, args.length - 1);
                            forwarded[1] = 0;
                            forwarded[2] = 0;
                            return command.invoke(callback, forwarded);
                        }
                    }
                    return null;
            }
        });
        return proxy(ISession.class, (method, args) -> {
            switch (method.getName()) {
                case "getController":
                    return controller;
                case "setMetadata":
                    metadata = (MediaMetadata) args[0];
                    for (MediaController watched : controllers) {
                        shadowOf(watched).setMetadata(metadata);
                        shadowOf(watched).executeOnMetadataChanged(metadata);
                    }
                    return null;
                case "setExtras":
                    extras = (Bundle) args[0];
                    controllers.forEach(watched -> shadowOf(watched).setExtras(extras));
                    return null;
                default:
                    return null;
            }
        });
    }

    interface Call {
        Object invoke(Method method, Object[] args) throws Throwable;
    }

    @SuppressWarnings("unchecked")
    static <T> T proxy(Class<T> type, Call call) {
        Binder binder = new Binder();
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (self, method, args) -> {
            Object[] values = args == null ? new Object[0] : args;
            switch (method.getName()) {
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
                throw e.getCause();
            }
            Class<?> returns = method.getReturnType();
            if (result == null && returns.isPrimitive() && returns != void.class) {
                return returns == boolean.class ? (Object) false : returns == long.class ? (Object) 0L
                        : returns == float.class ? (Object) 0f : returns == double.class ? (Object) 0d : (Object) 0;
            }
            return result;
        });
    }
}
