/*
 * One click listener whose kind picks both the action and the type its target is cast to. Kind 0
 * opens the purchase dialog, kind 1 runs a Runnable, and kind 2 starts a purchase restore for the
 * package carried by the clicked view. Kind 3 sends the reverb preset tagged on the view, and kind
 * 4 nudges the latency slider up and tells its listener. Other kinds do nothing, and a target of
 * the wrong type fails with ClassCastException.
 */
package app.callbacks;

import android.os.Bundle;
import android.support.v4.media.session.MediaControllerCompat;
import android.view.View;

import com.dalrato.norviren.R;
import com.dalrato.norviren.activity.MainActivity;
import com.google.android.material.radiobutton.MaterialRadioButton;
import com.google.android.material.slider.Slider;
import com.revenuecat.purchases.Purchases;

import java.util.Objects;
import java.util.Optional;

import app.callbacks2.MappingFunction;
import purchase.dialog.PurchaseDialogFragment;
import purchase.dialog.PurchaseRestoreCallback;
import app.effect.ui.ReverbFragment;
import app.latency.LatencyChangeConsumer;
import app.latency.UserLatencyDialogFragment;
import app.ui.tint.SliderTints;

public final class ClickHandler implements View.OnClickListener {
    public final int kind;
    public final Object target;

    public ClickHandler(final int kind, final Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onClick(final View view) {
        switch (this.kind) {
            case 0: {
                final MainActivity activity = (MainActivity) this.target;
                // The dialog opens only when the chain ends in false, which includes the case
                // where no media controller is attached to the activity.
                if (!(Boolean) Optional.ofNullable(MediaControllerCompat.getMediaController(activity))
                        .map(new SwitchFunction2(17)).flatMap(new IndexedFunction(14)).orElse(Boolean.FALSE)) {
                    activity.showDialog(activity.getSupportFragmentManager(), new PurchaseDialogFragment());
                }
                break;
            }
            case 1: {
                ((Runnable) this.target).run();
                break;
            }
            case 2: {
                final PurchaseDialogFragment fragment = (PurchaseDialogFragment) this.target;
                final androidx.fragment.app.FragmentActivity activity = fragment.getActivity();
                // Resolves to null unless the view yields a value of type Package, so untagged
                // views fall through to the check below.
                final com.revenuecat.purchases.Package selected = (com.revenuecat.purchases.Package) util.OptionalHelper
                        .ofType(com.revenuecat.purchases.Package.class, 9, Optional.of(view).map(new MappingFunction(12)))
                        .map(new CastFunction(com.revenuecat.purchases.Package.class, 10)).orElse(null);
                // Both a live activity and a package are required, otherwise the click is ignored.
                if (activity != null && selected != null) {
                    Optional.of(selected.getProduct()).ifPresent(new DispatchConsumer(13, activity));
                    // Disabling the view before the restore stops further taps from starting a
                    // second restore while the callback is pending.
                    view.setEnabled(false);
                    Purchases.getSharedInstance().restorePurchases(new PurchaseRestoreCallback(fragment, activity, selected));
                }
                break;
            }
            case 3: {
                final ReverbFragment fragment = (ReverbFragment) this.target;
                final boolean isRadioButton = view instanceof MaterialRadioButton;
                final Object tag = view.getTag(R.id.tag_preset_reverb);
                // Every view using this kind must carry the preset tag, since a missing tag throws
                // NullPointerException here. A tag that is not a Short fails with
                // ClassCastException on the next line.
                Objects.requireNonNull(tag);
                final short preset = (Short) tag;
                final Bundle bundle = new Bundle(1);
                // The fragment receives the preset under the key "PRESET".
                bundle.putShort("PRESET", preset);
                fragment.sendEnable(bundle);
                break;
            }
            case 4: {
                final UserLatencyDialogFragment dialog = (UserLatencyDialogFragment) this.target;
                final Slider slider = dialog.slider;
                Objects.requireNonNull(slider);
                // step the value up by one thousandth
                final float value = ((long) (slider.getValue() * 1000.0F) + 1L) / 1000.0F;
                SliderTints.setClampedValue(dialog.slider, value);
                // The listener gets the value read back from the slider after it was set, not the
                // computed one.
                Optional.ofNullable(dialog.listener).ifPresent(new LatencyChangeConsumer(dialog, dialog.slider.getValue()));
                break;
            }
            default: {
                break;
            }
        }
    }
}
