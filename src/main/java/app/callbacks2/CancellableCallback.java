/*
 * Receives an asynchronously generated palette and forwards it to the fragment's toolbar host,
 * dropping the result when the cancellation signal fired before generation finished or when the
 * fragment has no host.
 */
package app.callbacks2;

import android.os.CancellationSignal;

import com.dalrato.norviren.fragment.MainFragment;

import androidx.palette.graphics.Palette;

public final class CancellableCallback implements Palette.PaletteAsyncListener {
    public final MainFragment fragment;
    public final CancellationSignal signal;
    public final boolean active;

    public CancellableCallback(MainFragment fragment, CancellationSignal signal) {
        this.fragment = fragment;
        this.signal = signal;
        this.active = true;
    }

    /**
     * Hands the palette to the toolbar host unless the art changed meanwhile (signal cancelled).
     */
    @Override
    public final void onGenerated(Palette palette) {
        MainFragment.ToolbarHost host = this.fragment.toolbarHost;
        // Both checks run before either host call, so a cancelled or detached callback leaves
        // artwork and palette untouched.
        if (this.signal.isCanceled() || host == null) {
            return;
        }
        host.setArtwork(palette, true);
        host.setPalette(palette);
    }
}
