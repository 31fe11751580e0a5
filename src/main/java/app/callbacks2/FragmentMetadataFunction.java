/*
 * Adapts MainFragment helpers into a Function for Optional chains. Kind 0 maps media metadata to
 * its display title; any other kind turns a (View, string resource id) Pair into a ViewTextPair
 * holding the resolved text. andThen and compose give the interface's default composition for
 * either kind.
 */
package app.callbacks2;

import android.support.v4.media.MediaMetadataCompat;
import android.util.Pair;
import android.view.View;

import app.text.ViewTextPair;
import com.dalrato.norviren.fragment.MainFragment;

import java.util.function.Function;

public final class FragmentMetadataFunction implements Function {
    /**
     * 0 selects the title mapping; any other value selects the Pair mapping.
     */
    public final int kind;
    public final MainFragment fragment;

    public FragmentMetadataFunction(MainFragment mainFragment, int kind) {
        this.kind = kind;
        this.fragment = mainFragment;
    }

    @Override
    public final Function andThen(Function function) {
        switch (this.kind) {
            case 0:
                return Function.super.andThen(function);
            default:
                return Function.super.andThen(function);
        }
    }

    @Override
    public final Object apply(Object obj) {
        switch (this.kind) {
            case 0: {
                MediaMetadataCompat mediaMetadataCompat = (MediaMetadataCompat)obj;
                int tagIndex = MainFragment.TAG_INDEX;
                ((MainFragment) this.fragment).getClass();
                return MainFragment.getMetadataTitle(mediaMetadataCompat);
            }
            default: {
                Pair pair = (Pair)obj;
                int tagIndex = MainFragment.TAG_INDEX;
                ((MainFragment) this.fragment).getClass();
                // pair.second must be a non-null Integer resource id. getText resolves it through
                // the fragment's resources, which requires the fragment to be attached to a
                // context.
                return new ViewTextPair((View)pair.first, ((MainFragment) this.fragment).getText(((Integer)pair.second).intValue()));
            }
        }
    }

    @Override
    public final Function compose(Function function) {
        switch (this.kind) {
            case 0:
                return Function.super.compose(function);
            default:
                return Function.super.compose(function);
        }
    }
}
