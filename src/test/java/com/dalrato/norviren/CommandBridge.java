package com.dalrato.norviren;

import android.media.session.MediaController;
import android.media.session.MediaSession;
import android.os.Bundle;
import android.os.Process;
import android.os.ResultReceiver;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaController;
import org.robolectric.util.ReflectionHelpers;

/**
 * Plays the session manager's part that Robolectric leaves out: a controller's command reaches the
 * given session's callback stub. Enabled with {@code @Config(shadows = CommandBridge.class)}.
 */
@Implements(MediaController.class)
public class CommandBridge extends ShadowMediaController {
    public static MediaSession session;

    @Implementation
    protected void sendCommand(String command, Bundle args, ResultReceiver cb) {
        try {
            Object stub = ReflectionHelpers.getField(session, "mCbStub");
            stub.getClass().getMethod("onCommand", String.class, int.class, int.class, String.class, Bundle.class,
                    ResultReceiver.class).invoke(stub, RuntimeEnvironment.getApplication().getPackageName(),
                    Process.myPid(), Process.myUid(), command, args, cb);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
