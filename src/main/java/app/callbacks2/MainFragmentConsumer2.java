/*
 * Implements Consumer for one MainFragment, with kind choosing how the accepted object is used: as
 * metadata to match or to show in a dialog, as a trigger to show controls, as a seek button to
 * wire for touch, or as transport controls to seek. The accepted object must have the type its
 * branch casts to, otherwise a ClassCastException is thrown.
 */
package app.callbacks2;

import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaControllerCompat;

import com.dalrato.norviren.fragment.GatedTouchListener;
import com.dalrato.norviren.fragment.MainFragment;
import com.google.android.material.button.MaterialButton;

import java.util.Optional;

import java.util.function.Consumer;
import java.util.function.Supplier;

public final /* synthetic */ class MainFragmentConsumer2 implements Consumer {
    public final /* synthetic */ int kind;
    public final /* synthetic */ MainFragment fragment;

    public /* synthetic */ MainFragmentConsumer2(MainFragment mainFragment, int i10) {
        this.kind = i10;
        this.fragment = mainFragment;
    }

    /**
     * Only a default branch exists, so every kind composes this consumer with the given one in the
     * standard Consumer way.
     */
    public final /* synthetic */ Consumer andThen(Consumer consumer) {
        switch (this.kind) {
            default:
                return Consumer.super.andThen(consumer);
        }
    }

    public final void accept(Object obj) {
        switch (this.kind) {
            case 0:
                this.fragment.matchesMetadata((MediaMetadataCompat) obj);
                return;
            case 1:
                int i10 = MainFragment.TAG_INDEX;
                this.fragment.sendShowControls();
                return;
            case 2:
                MediaMetadataCompat mediaMetadataCompat = (MediaMetadataCompat) obj;
                DialogHostFragment.showDialogOnce(this.fragment.getChildFragmentManager(), new MultiTaskCallable(0, mediaMetadataCompat));
                return;
            case 3:
                MaterialButton materialButton = (MaterialButton) obj;
                Supplier supplier = null;
                // Rewind and fast-forward get different suppliers; any other button keeps a null
                // supplier, which is passed on unchanged to the listener and gesture setup.
                if (materialButton == this.fragment.rewindButton) {
                    supplier = new DefaultLabelSupplier(this.fragment, 3);
                } else {
                    MainFragment mainFragment = this.fragment;
                    if (materialButton == mainFragment.fastForwardButton) {
                        supplier = new FragmentSupplier(mainFragment, 1);
                    }
                }
                GatedTouchListener gatedTouchListener = new GatedTouchListener(this.fragment, materialButton, supplier);
                materialButton.setOnTouchListener(gatedTouchListener);
                // The touch listener is set before the click listener, and both are set on every
                // call, replacing whatever listeners the button had.
                materialButton.setOnClickListener(new NoOpClickListener());
                // Gesture setup runs only while the fragment has a context; a detached fragment
                // skips it but keeps the listeners set above.
                Optional.ofNullable(this.fragment.getContext()).ifPresent(new GestureSetupConsumer(this.fragment, gatedTouchListener, materialButton, supplier));
                return;
            // Seeks to the slider value times 1000, truncated to a long: 12.5 becomes 12500; a
            // missing slider or an empty mapping seeks to 0.
            default:
                // Slider position is in seconds; the controller expects milliseconds.
                ((MediaControllerCompat.TransportControls) obj).seekTo((long) (((Float) Optional.ofNullable(this.fragment.positionSlider).map(new SwitchFunction(16)).map(new ValueExtractorFunction(12)).orElse(0.0f)).floatValue() * 1000.0f));
                return;
        }
    }
}
