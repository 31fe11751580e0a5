/*
 * Reads strings from a captured MediaMetadataCompat as a Function. Kind 0 uses its input as the
 * metadata key; any other kind returns the artist. andThen and compose keep the interface's
 * default composition.
 */
package app.callbacks2;

import android.support.v4.media.MediaMetadataCompat;

import com.dalrato.norviren.fragment.MainFragment;

import java.util.function.Function;

public final class MetadataArtistFunction implements Function {
    public final int kind;
    /**
     * Captured at construction, so later metadata needs a new instance.
     */
    public final MediaMetadataCompat metadata;

    public MetadataArtistFunction(MediaMetadataCompat mediaMetadataCompat, int kind) {
        this.kind = kind;
        this.metadata = mediaMetadataCompat;
    }

    @Override
    public final Function andThen(Function function) {
        switch (this.kind) {
            case 0:
                return Function.super.andThen(function);
            default:
                return Function.super.andThen(function);
        }
    }

    @Override
    public final Object apply(Object obj) {
        switch (this.kind) {
            case 0: {
                java.lang.String str = (java.lang.String)obj;
                int tagIndex = MainFragment.TAG_INDEX;
                return ((MediaMetadataCompat) this.metadata).getString(str);
            }
            default: {
                // The artist comes from the captured metadata, not from the argument. The argument
                // must still be a MediaMetadataCompat, or the cast throws.
                MediaMetadataCompat mediaMetadataCompat = (MediaMetadataCompat)obj;
                int tagIndex = MainFragment.TAG_INDEX;
                // This literal is the standard MediaMetadataCompat artist key.
                return ((MediaMetadataCompat) this.metadata).getString("android.media.metadata.ARTIST");
            }
        }
    }

    @Override
    public final Function compose(Function function) {
        switch (this.kind) {
            case 0:
                return Function.super.compose(function);
            default:
                return Function.super.compose(function);
        }
    }
}
