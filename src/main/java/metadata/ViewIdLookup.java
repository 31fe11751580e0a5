/*
 * Maps a view id to a child found under the stored view. Kind 0 uses ViewCompat.requireViewById,
 * which throws when no view has that id, while any other kind uses findViewById, which returns
 * null instead.
 */
package metadata;

import android.view.View;

import java.util.Map;
import java.util.function.IntFunction;

import androidx.core.view.ViewCompat;

public final class ViewIdLookup implements IntFunction {
    public final /* synthetic */ int kind;
    public final /* synthetic */ View view;

    public ViewIdLookup(final View view, final int kind) {
        this.kind = kind;
        this.view = view;
    }

    @Override
    public final Object apply(final int n) {
        final int kind = this.kind;
        final View view = this.view;
        switch (kind) {
            default: {
                return view.findViewById(n);
            }
            case 0: {
                final Map<Integer, MetadataDialogFragment.MetadataKeyInfo> general_KEYS = MetadataDialogFragment.GENERAL_KEYS;
                return ViewCompat.requireViewById(view, n);
            }
        }
    }
}
