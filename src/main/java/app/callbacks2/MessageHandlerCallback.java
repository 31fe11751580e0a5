/*
 * Routes Handler messages to an owner chosen by kind. Kind 0 treats the owner as a
 * SettingsPreferenceFragment and handles one message type carrying a String. Any other kind passes
 * the message to RaopMediaBrowserService.handleMessage. Returning true tells the Handler the
 * message is consumed and needs no further handling.
 */
package app.callbacks2;

import android.content.ComponentCallbacks;
import android.os.Handler;
import android.os.Message;

import app.callbacks.CastFunction;
import com.dalrato.norviren.fragment.SettingsPreferenceFragment;
import com.dalrato.norviren.service.RaopMediaBrowserService;

import gate.ResourceGate;
import java.util.Optional;
import util.OptionalHelper;

import java.util.Map;

public final class MessageHandlerCallback implements Handler.Callback {
    public final int kind;
    public final ComponentCallbacks owner;

    public MessageHandlerCallback(ComponentCallbacks componentCallbacks, int kind) {
        this.kind = kind;
        this.owner = componentCallbacks;
    }

    @Override
    public final boolean handleMessage(Message message) {
        switch (this.kind) {
            case 0:
                SettingsPreferenceFragment settingsPreferenceFragment = (SettingsPreferenceFragment)this.owner;
                Map<Integer, Integer> outputKeyMap = SettingsPreferenceFragment.externalOutputKeyMap;
                settingsPreferenceFragment.getClass();
                // message.what indexes the ResourceGate values array, so a value outside the array
                // throws ArrayIndexOutOfBoundsException. Any ordinal other than 0 throws
                // IllegalArgumentException.
                switch (ResourceGate.ordinal(ResourceGate.values(1)[message.what])) {
                    case 0:
                        // A canceled signal or a fragment without a context still returns true,
                        // dropping the message rather than letting the Handler process it.
                        if (!settingsPreferenceFragment.cancellationSignal.isCanceled()) {
                            if (settingsPreferenceFragment.getContext() == null) {
                                return true;
                            }
                            // A null obj yields an empty Optional and is skipped; otherwise the
                            // obj passes the String filter and cast before SettingsActionConsumer
                            // kind 5 receives it.
                            OptionalHelper.filterType(String.class, 6, Optional.ofNullable(message.obj))
                                    .map(new CastFunction(String.class, 7))
                                    .ifPresent(new SettingsActionConsumer(settingsPreferenceFragment, 5));
                            return true;
                        }
                        return true;
                    default:
                        throw new IllegalArgumentException();
                }
            default:
                return RaopMediaBrowserService.handleMessage((RaopMediaBrowserService)this.owner, message);
        }
    }
}
