/*
 * Switches MainFragment to one of two scenes when run: kind 0 to the disconnected scene and its
 * layout, any other kind to the actionable scene and its layout.
 */
package app.callbacks2;

import com.dalrato.norviren.R;
import com.dalrato.norviren.fragment.MainFragment;

public final class LayoutSwitchRunnable implements Runnable {
    public final int kind;
    public final MainFragment fragment;

    public LayoutSwitchRunnable(MainFragment mainFragment, int kind) {
        this.kind = kind;
        this.fragment = mainFragment;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                ((MainFragment) this.fragment).setScene(((MainFragment) this.fragment).disconnectedScene, R.layout.scene_main_disconnected);
                return;
            default:
                ((MainFragment) this.fragment).setScene(((MainFragment) this.fragment).actionableScene, R.layout.scene_main_actionable);
                return;
        }
    }
}
