/*
 * Formats the transcoder's in-progress message for a Context. The captured extras' presentation
 * duration becomes an elapsed-time string, and the captured file size becomes a short size string.
 * Both fill the owner's text_transcoder_state_in_progress resource.
 */
package app.callbacks2;

import android.content.Context;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.text.format.Formatter;

import app.media.Keys;
import com.dalrato.norviren.R;
import com.dalrato.norviren.fragment.MainFragment;

import java.util.concurrent.TimeUnit;
import java.util.function.Function;

public final class TranscoderProgressFunction implements Function {
    public final MainFragment.TranscoderResultReceiver fragment;
    public final Bundle extras;
    public final long fileSize;

    public TranscoderProgressFunction(MainFragment.TranscoderResultReceiver receiver, Bundle bundle, long fileSize) {
        this.fragment = receiver;
        this.extras = bundle;
        this.fileSize = fileSize;
    }

    @Override
    public final Object apply(Object obj) {
        Context context = (Context)obj;
        MainFragment.TranscoderResultReceiver resultReceiver = this.fragment;
        resultReceiver.getClass();
        // The extra is in microseconds and truncates to whole seconds. For example, 125,400,000 µs
        // gives 125 s and "2:05"; a missing key reads as 0 and gives "0:00".
        String str = DateUtils.formatElapsedTime(TimeUnit.MICROSECONDS.toSeconds(this.extras.getLong(Keys.EXTRA_PRESENTATION_DURATION_KEY)));
        String format = Formatter.formatShortFileSize(context, this.fileSize);
        return resultReceiver.owner.getString(R.string.text_transcoder_state_in_progress, new Object[] {
                str, format
        });
    }
}
