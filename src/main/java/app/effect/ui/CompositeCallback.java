/*
 * Adapts three unrelated callback interfaces onto one object, and each callback casts the two
 * untyped fields in its own way. A billing result goes to a billing source along with a string,
 * and a layout change tints the sliders of an equalizer screen with a colour scheme. An execute
 * call fetches a request from a remote store. Only the callback that matches how the instance was
 * built can run without a ClassCastException.
 */
package app.effect.ui;

import android.view.View;

import com.google.android.material.slider.Slider;
import com.revenuecat.purchases.google.BillingWrapper;

import java.util.Optional;

import java.util.List;
import java.util.UUID;

import app.billing.BillingResponseListener;
import app.callbacks.ClassCastFunction;
import app.callbacks.ClassPredicate;
import store.BillingSource;
import app.sync.ResultCallbacks;
import com.google.android.material.color.utilities.Scheme;
import app.transport.Request;
import layout.LayoutChangeWatcher;
import app.upload.RemoteStore;

public final class CompositeCallback implements LayoutChangeWatcher.Listener, ResultCallbacks.Callback, BillingResponseListener {
    public final Object owner;
    public final Object state;

    public CompositeCallback(final Object target, final Object state) {
        this.owner = target;
        this.state = state;
    }

    @Override
    public final void onBillingResult(
            final com.android.billingclient.api.BillingResult d_2,
            final List list) {
        BillingWrapper.j((BillingSource) this.owner, (String) this.state, d_2, list);
    }

    @Override
    public final void bindTextColors(final Object o) {
        final EqualizerFragment equalizerFragment = (EqualizerFragment) this.owner;
        final Scheme colorScheme = (Scheme) this.state;
        final View view = (View) o;
        final UUID effectUuid = EqualizerFragment.effectUuid;
        equalizerFragment.getClass();
        // Views that are not Slider instances drop out of the Optional, so only sliders get
        // tinted; the scheme is passed on even when it is null.
        Optional.of(view).filter(new ClassPredicate(Slider.class, 12)).map(new ClassCastFunction(Slider.class, 10)).ifPresent(new EffectViewConsumer(equalizerFragment, colorScheme, 1));
    }

    @Override
    public final Object execute() {
        final RemoteStore remoteStore = (RemoteStore)this.owner;
        final Request request = (Request)this.state;
        return remoteStore.client.fetch(request);
    }
}
