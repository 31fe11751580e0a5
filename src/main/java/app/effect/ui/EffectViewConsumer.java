/*
 * Consumes a view for an equalizer screen. Kind 0 attaches a layout change watcher to a view
 * group, so each later layout change tints its slider children with the stored scheme; every other
 * kind applies slider tints directly.
 */
package app.effect.ui;

import android.view.ViewGroup;

import com.google.android.material.slider.Slider;

import java.util.UUID;
import java.util.function.Consumer;

import com.google.android.material.color.utilities.Scheme;
import app.ui.tint.SliderTints;
import layout.LayoutChangeWatcher;

public final class EffectViewConsumer implements Consumer {
    public final Scheme state;
    public final EqualizerFragment owner;
    public final int kind;

    public EffectViewConsumer(final EqualizerFragment owner, final Scheme state, final int kind) {
        this.kind = kind;
        this.owner = owner;
        this.state = state;
    }

    @Override
    public final void accept(final Object obj) {
        switch (this.kind) {
            case 0:
                final ViewGroup viewGroup = (ViewGroup) obj;
                final EqualizerFragment equalizerFragment = this.owner;
                final Scheme colorScheme = this.state;
                final UUID effectUuid = EqualizerFragment.effectUuid;
                equalizerFragment.getClass();
                LayoutChangeWatcher.attach(viewGroup, new CompositeCallback(equalizerFragment, colorScheme));
                break;

            default:
                // The fragment's sliderBinder is read when accept runs, not when this consumer is
                // built, so a binder set later is still used.
                SliderTints.applyTints((Slider) obj, state, owner.sliderBinder);
                break;
        }
    }

    @Override
    public final Consumer andThen(final Consumer consumer) {
        switch (this.kind) {
            default:
                return Consumer.super.andThen(consumer);
        }
    }
}
