package app.norviren.stream;

import gate.ResourceGate;

import o9.d0_2;
import o9.n_2;

/**
 * Builds a new chain from the session's shared handlers on each call. Any mode other than the
 * first gets only the input router.
 */
public final class PipelineBuilder implements n_2
{
    public final AudioOutput session;
    public final int mode;

    public PipelineBuilder(AudioOutput session, int mode)
    {
        this.session = session;
        this.mode = mode;
    }

    @Override
    public d0_2 d()
    {
        d0_2 pipeline = new d0_2();
        pipeline.g("executionHandler", session.executionHandler);
        pipeline.g("exceptionLogging", session.exceptionLoggingHandler);
        pipeline.g("decoder", session.packetDecoder);
        pipeline.g("encoder", session.packetEncoder);
        // mode holds an enum value; only the first one builds the audio output chain
        if(ResourceGate.ordinal(mode) != 0)
        {
            pipeline.g("inputToAudioRouter", session.inputToAudioRouter);
        }
        else
        {
            pipeline.g("audioToOutputRouter", session.audioToOutputRouter);
            pipeline.g("timing", session.timingHandler);
            pipeline.g("resendRequester", session.resendRequester);
            AesDecryptor decryptor = session.decryptHandler;
            // A session without a decryptor or audio decoder gets no "decrypt" or "audioDecode"
            // entry, because each is added only when non-null.
            if(decryptor != null)
            {
                pipeline.g("decrypt", decryptor);
            }
            AudioOutputConfig audioDecoder = session.audioDecodeHandler;
            if(audioDecoder != null)
            {
                pipeline.g("audioDecode", audioDecoder);
            }
            pipeline.g("audioEnqueue", session.audioEnqueueHandler);
        }
        return pipeline;
    }
}
