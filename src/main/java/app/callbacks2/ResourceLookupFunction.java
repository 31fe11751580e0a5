/*
 * Function that resolves a fixed resource id against its argument: kind 0 reads text from a
 * Context, and any other kind asks an effect pager adapter for the descriptor at that id.
 */
package app.callbacks2;

import android.content.Context;

import app.audioeffects.EffectPagerAdapter;

import java.util.function.Function;

public final class ResourceLookupFunction implements Function {
    public final int kind;
    public final int resId;

    /**
     * The constructor takes resId first and kind second.
     */
    public ResourceLookupFunction(int resId, int kind) {
        this.kind = kind;
        this.resId = resId;
    }

    @Override
    public final Object apply(Object obj) {
        return switch (this.kind) {
            case 0 -> ((Context) obj).getText(this.resId);
            default -> ((EffectPagerAdapter) obj).getDescriptor(this.resId);
        };
    }

    @Override
    public final Function compose(Function before) {
        return Function.super.compose(before);
    }

    @Override
    public final Function andThen(Function after) {
        return Function.super.andThen(after);
    }
}
