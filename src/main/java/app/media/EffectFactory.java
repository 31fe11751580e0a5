/*
 * Builds an AudioEffect from an AudioEffectSession on the audio session id given at construction,
 * and registers the service as its enable status listener. If creation throws a RuntimeException,
 * the error is reported, the session's uuid is added to the set the caller passed in, and null is
 * returned, so callers must handle null results.
 */
package app.media;

import android.media.audiofx.AudioEffect;

import com.dalrato.norviren.service.RaopMediaBrowserService;

import app.audio.effects.AudioEffectSession;
import androidx.collection.ArraySet;
import crashreport.ErrorReporter;

import java.util.function.Function;

/** Creates an audio effect for a session; sessions that fail are recorded by id. */
public final class EffectFactory implements Function {
    public final int effectIndex;
    public final RaopMediaBrowserService service;
    public final ArraySet failedSessionIds;

    public EffectFactory(RaopMediaBrowserService raopMediaBrowserService, int i, ArraySet referenceSet) {
        this.service = raopMediaBrowserService;
        this.effectIndex = i;
        this.failedSessionIds = referenceSet;
    }

    @Override // java.util.function.Function
    public final Object apply(Object obj) {
        AudioEffectSession audioEffectSession = (AudioEffectSession) obj;
        RaopMediaBrowserService raopMediaBrowserService = this.service;
        AudioEffect effect;
        try {
            // effectIndex is used as the audio session id that createEffect hands on to newEffect.
            effect = audioEffectSession.createEffect(this.effectIndex);
        } catch (RuntimeException e) {
            ErrorReporter.getInstance().report(e);
            // This set is the caller's own object, so the caller can see which effect types failed
            // after mapping.
            this.failedSessionIds.add(audioEffectSession.uuid);
            return null;
        }
        // The listener is only registered on an effect that was actually created.
        effect.setEnableStatusListener(raopMediaBrowserService);
        return effect;
    }
}
