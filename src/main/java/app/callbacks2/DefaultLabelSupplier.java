/*
 * Supplies fallback values for the main fragment, with kind picking which one: a context-derived
 * label, the unknown-title string, the unknown-artist string, or the fragment's
 * primaryGestureDetector for any other kind.
 */
package app.callbacks2;

import com.dalrato.norviren.R;
import com.dalrato.norviren.fragment.MainFragment;

import java.util.Optional;

import java.util.function.Supplier;

public final class DefaultLabelSupplier implements Supplier {
    public final int kind;
    public final MainFragment fragment;
    public DefaultLabelSupplier(MainFragment fragment, int kind) {
        this.kind = kind;
        this.fragment = fragment;
    }

    public Object get() {
        int kind = this.kind;
        MainFragment fragment = this.fragment;
        switch (kind) {
            case 0: {
                int tagIndex = MainFragment.TAG_INDEX;
                // Without a context, as before attach or after detach, the label is "?" rather
                // than null.
                String label = (String) Optional.ofNullable(fragment.getContext())
                        .map(new ValueExtractorFunction(10))
                        .orElse("?");
                return label;
            }
            case 1: {
                int tagIndex = MainFragment.TAG_INDEX;
                // Fragment.getString needs the fragment to be attached and throws otherwise,
                // unlike case 0, which tolerates a missing context.
                String unknownTitle = fragment.getString(R.string.title_unknown);
                return unknownTitle;
            }
            case 2: {
                int tagIndex = MainFragment.TAG_INDEX;
                String unknownArtist = fragment.getString(R.string.artist_unknown);
                return unknownArtist;
            }
            default: {
                // Every kind other than 0, 1 and 2 lands here and returns a field value, not a
                // label.
                return fragment.primaryGestureDetector;
            }
        }
    }
}
