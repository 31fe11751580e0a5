package app.callbacks;

import com.dalrato.norviren.service.RaopMediaBrowserService;

import java.util.function.Function;

import app.audio.effects.AudioEffectSession;

/**
 * Kind 8: the settings of an effect session, read through its live effect when there is one.
 */
public final class CallbackFunctions implements Function<Object, Object> {
    public final int kind;
    public final Object target;

    public CallbackFunctions(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final Object apply(Object obj) {
        AudioEffectSession session = (AudioEffectSession) obj;
        RaopMediaBrowserService service = ((RaopMediaBrowserService.SessionCallback) target).service;
        return session.withAudioEffect(0, service.audioEffects.get(session.type));
    }
}
