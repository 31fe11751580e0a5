/*
 * Runnable that asks the fragment to release its scene views for one of two layouts: mode 0 picks
 * the disconnected scene, and every other mode picks the actionable scene.
 */
package app.callbacks2;

import com.dalrato.norviren.R;
import com.dalrato.norviren.fragment.MainFragment;

public final class LayoutSwitchTask implements Runnable {
    public final int mode;
    public final MainFragment fragment;

    public LayoutSwitchTask(MainFragment fragment, int mode) {
        this.mode = mode;
        this.fragment = fragment;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 0 -> this.fragment.releaseSceneViews(R.layout.scene_main_disconnected);
            default -> this.fragment.releaseSceneViews(R.layout.scene_main_actionable);
        }
    }
}
