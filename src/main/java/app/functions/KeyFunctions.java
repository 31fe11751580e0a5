package app.functions;

import android.util.Pair;

import java.util.UUID;
import java.util.function.Function;

import app.audio.effects.AudioEffectSession;

/**
 * Keys and values the service derives from effect sessions and preset entries.
 */
public final class KeyFunctions implements Function<Object, Object> {
    public final int kind;

    public KeyFunctions(int kind) {
        this.kind = kind;
    }

    @Override
    public final Object apply(Object obj) {
        switch (kind) {
            case 21:
                return ((Pair) obj).second;
            case 22:
                return ((AudioEffectSession) obj).preferences.edit();
            case 23: {
                // One preset entry per effect: "<type>:<settings>", read back by ServiceMappers(9).
                AudioEffectSession session = (AudioEffectSession) obj;
                return session.type + ":" + session.describe();
            }
            case 28:
                return ((AudioEffectSession) obj).type;
            case 29:
                return ((UUID) obj).toString();
            default:
                throw new IllegalStateException();
        }
    }
}
