/*
 * Dispatches MainFragment clicks by kind. It can open the preset dialog with the current entry
 * checked, run media-controller or context pipelines through other callback objects, forward
 * volume clicks, or show the purchase dialog. Each branch reads the fragment's context or media
 * controller at click time rather than holding it.
 */
package app.callbacks2;

import android.os.Bundle;
import android.view.View;

import app.callbacks.ActionConsumer;
import app.preset.PresetDialogFragment;
import com.dalrato.norviren.fragment.MainFragment;
import purchase.dialog.PurchaseDialogFragment;

import java.util.Optional;

public final class FragmentActionClickListener implements View.OnClickListener {
    /**
     * 0 through 3 select their own branches; any larger value takes the purchase-dialog branch.
     */
    public final int kind;
    public final MainFragment fragment;

    public FragmentActionClickListener(MainFragment mainFragment, int kind) {
        this.kind = kind;
        this.fragment = mainFragment;
    }

    @Override
    public final void onClick(View view) {
        switch (this.kind) {
            case 0: {
                int tagIndex = MainFragment.TAG_INDEX;
                // A missing context or an empty MediaFunctions 6 result leaves the entry null, and
                // the dialog still opens with a null CHECKED_ENTRY_VALUE.
                String entryValue = (String)Optional.ofNullable(((MainFragment) this.fragment).getContext()).flatMap(new MediaFunctions(6)).orElse(null);
                Bundle bundle = new Bundle(1);
                bundle.putString("CHECKED_ENTRY_VALUE", entryValue);
                PresetDialogFragment presetDialogFragment = new PresetDialogFragment();
                presetDialogFragment.setArguments(bundle);
                ((MainFragment) this.fragment).showDialog(((MainFragment) this.fragment).getChildFragmentManager(), presetDialogFragment);
                break;
            }
            case 1: {
                int tagIndex = MainFragment.TAG_INDEX;
                // Without a media controller nothing happens; otherwise any MediaFunctions 5
                // result goes to MainFragmentConsumer2 kind 2.
                Optional.ofNullable(((MainFragment) this.fragment).getMediaController()).map(new MediaFunctions(5)).ifPresent(new MainFragmentConsumer2(this.fragment, 2));
                break;
            }
            case 2:
                MainFragment.onVolumeButtonClick((MainFragment) this.fragment, view);
                break;
            case 3: {
                int tagIndex = MainFragment.TAG_INDEX;
                // Without a context nothing happens; otherwise the mapped value, if present, goes
                // to ActionConsumer 8.
                Optional.ofNullable(((MainFragment) this.fragment).getContext()).map(new ValueExtractorFunction(2)).ifPresent(new ActionConsumer(8));
                break;
            }
            default: {
                int tagIndex = MainFragment.TAG_INDEX;
                // The purchase dialog opens unless the controller pipeline yields TRUE. A missing
                // controller or an empty result defaults to FALSE and so also opens it.
                if (!(Boolean) Optional.ofNullable(((MainFragment) this.fragment).getMediaController()).map(new SwitchFunction(13)).flatMap(new ValueExtractorFunction(7))
                        .orElse(Boolean.FALSE)) {
                    ((MainFragment) this.fragment).showDialog(((MainFragment) this.fragment).getChildFragmentManager(), new PurchaseDialogFragment());
                    break;
                }
                break;
            }
        }
    }
}
