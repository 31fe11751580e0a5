/*
 * Applies a fixed visibility and enabled flag, both set at construction, to each View it receives,
 * so one instance can be reused for several views; for example, View.GONE with false hides each
 * view and disables it.
 */
package metadata;

import android.view.View;

import java.util.Map;
import java.util.function.Consumer;

public final class VisibilityApplier implements Consumer {
    public final /* synthetic */ int visibility;
    public final /* synthetic */ boolean enabled;

    public VisibilityApplier(final int visibility, final boolean enabled) {
        this.visibility = visibility;
        this.enabled = enabled;
    }

    @Override
    public final void accept(final Object o) {
        final View view = (View)o;
        final Map<Integer, MetadataDialogFragment.MetadataKeyInfo> general_KEYS = MetadataDialogFragment.GENERAL_KEYS;
        view.setVisibility(this.visibility);
        view.setEnabled(this.enabled);
    }
}
