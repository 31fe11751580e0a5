/*
 * Decides per touch event whether to swallow it. The supplier and the event go through two
 * callback objects, and a true result consumes the event. Otherwise the parent fragment's
 * transport handling runs and false is returned, so the view still gets the event.
 */
package com.dalrato.norviren.fragment;

import android.view.MotionEvent;
import android.view.View;

import java.util.Optional;

import java.util.function.Supplier;

import app.callbacks2.SwitchFunction;

import config.BoundFunction;

public final class GatedTouchListener extends MainFragment.TransportTouchListener {

    public final Supplier enabledSupplier;

    public GatedTouchListener(final MainFragment fragment,
                              final View playbackView,
                              final Supplier supplier) {

        // TransportTouchListener is an inner class of MainFragment, so its constructor needs the
        // fragment as enclosing instance.
        fragment.super(playbackView);

        enabledSupplier = supplier;
    }

    @Override
    public boolean onTouch(final View v, final MotionEvent event) {

        // A null supplier or an empty chain gives FALSE, so the touch falls through to the parent
        // handler.
        final boolean isEnabled = (boolean) Optional.ofNullable(enabledSupplier)
                .map(new SwitchFunction(21))
                .map(new BoundFunction(2, event))
                .orElse(Boolean.FALSE);

        if (isEnabled) {
            return true;
        } else {

            super.onTouch(v, event);

            return false;
        }

    }
}
