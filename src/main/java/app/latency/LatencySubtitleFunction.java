/*
 * Builds the dialog subtitle that describes the latency. At zero it is a fixed string. Otherwise
 * it is an early or late plural chosen by sign, with the magnitude formatted by the supplied
 * NumberFormat.
 */
package app.latency;

import android.content.res.Resources;

import com.dalrato.norviren.R;

import java.text.NumberFormat;
import java.util.function.Function;

public final class LatencySubtitleFunction implements Function<NumberFormat, CharSequence> {
    public final UserLatencyDialogFragment fragment;
    public final float latency;
    public LatencySubtitleFunction(final UserLatencyDialogFragment fragment, final float latency) {
        this.fragment = fragment;
        this.latency = latency;
    }
    @Override
    public final CharSequence apply(final NumberFormat format) {
        final CharSequence subtitle;
        // The comparison is exact, so a tiny nonzero value such as 0.0001 still takes the plural
        // branch, with quantity 0.
        if(this.latency == 0) subtitle = this.fragment.getString(R.string.subtitle_user_latency_sync_zero);
        else {
            // plural quantity: exactly 1 stays 1, below 1 rounds down, above 1 rounds up
            final int roundedValue = (int) ( //
                    (Math.abs(this.latency) == 1) ? 1 //
                            : (Math.abs(this.latency) < 1) ? Math.floor(Math.abs(this.latency)) //
                            : Math.ceil(Math.abs(this.latency)))
                    ;
            // Needs the fragment to be attached, since getResources and getString throw
            // IllegalStateException on a detached fragment.
            final Resources resources = this.fragment.getResources();
            subtitle = resources.getQuantityString( //
                    (this.latency < 0) ? R.plurals.subtitle_user_latency_sync_early //
                            : R.plurals.subtitle_user_latency_sync_late, // subtitle
                    roundedValue, // quantity
                    format.format(Math.abs(this.latency)) // absolute value of formatted latency
            );
        }
        return subtitle;
    }
}
