package app.callbacks2;

import android.os.CancellationSignal;

import com.dalrato.norviren.fragment.MainFragment;

import products.ProductGroup;

public final class CancellableCallback implements ProductGroup.Callback {
    public final MainFragment fragment;
    public final CancellationSignal signal;
    /**
     * Always true, because the constructor sets it and the field is final.
     */
    public final boolean active;

    public CancellableCallback(MainFragment fragment, CancellationSignal signal) {
        this.fragment = fragment;
        this.signal = signal;
        this.active = true;
    }
}
