/*
 * Walks a view tree depth first, handing each view to the listener before any of its children, so
 * a parent is always bound before what it contains; recursion depth follows the depth of the tree.
 */
package layout;

import android.view.View;
import android.view.ViewGroup;

/**
 * Hands a view and every view below it to a listener.
 */
public final class LayoutChangeWatcher {

    public interface Listener {
        void bindTextColors(Object view);
    }

    private LayoutChangeWatcher() {
    }

    public static void attach(final View root, final Listener listener) {
        listener.bindTextColors(root);
        if (root instanceof ViewGroup) {
            final ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                attach(group.getChildAt(i), listener);
            }
        }
    }
}
