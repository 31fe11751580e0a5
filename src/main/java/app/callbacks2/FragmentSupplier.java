/*
 * Supplies a MainFragment value on demand: kind 0 gives the art_unknown string, and any other kind
 * gives the fragment's secondaryGestureDetector.
 */
package app.callbacks2;

import com.dalrato.norviren.R;
import com.dalrato.norviren.fragment.MainFragment;

import java.util.function.Supplier;

public final class FragmentSupplier implements Supplier {
    public final int kind;
    public final MainFragment fragment;

    public FragmentSupplier(MainFragment mainFragment, int kind) {
        this.kind = kind;
        this.fragment = mainFragment;
    }

    @Override
    public final Object get() {
        switch (this.kind) {
            case 0:
                int tagIndex = MainFragment.TAG_INDEX;
                return ((MainFragment) this.fragment).getText(R.string.art_unknown);
            default:
                // The field is read at each get call, so a detector assigned after construction is
                // returned. SwitchFunction 21 casts this result to GestureDetectorCompat.
                return ((MainFragment) this.fragment).secondaryGestureDetector;
        }
    }
}
