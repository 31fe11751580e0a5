/*
 * Handles value changes for two sliders, chosen by kind: kind 0 hands the value and the from-user
 * flag to MainFragment.postVolume, and any other kind updates the bass-boost subtitle and sends
 * the new strength.
 */
package app.callbacks2;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.dalrato.norviren.fragment.MainFragment;
import com.google.android.material.slider.Slider;

import app.effect.ui.AudioEffectFragment;
import app.effect.ui.BassBoostFragment;
import app.text.TextViewHelper;

import java.util.Objects;

public final /* synthetic */ class SliderChangeListener implements Slider.OnChangeListener {
    public final /* synthetic */ int kind;

    public final /* synthetic */ Fragment owner;

    public /* synthetic */ SliderChangeListener(Fragment productConsumer, int i10) {
        this.kind = i10;
        this.owner = productConsumer;
    }

    @Override
    public final void onValueChange(Slider slider, float f10, boolean z10) {
        int i10 = this.kind;
        Fragment productConsumer = this.owner;
        switch (i10) {
            case 0:
                MainFragment.postVolume((MainFragment) productConsumer, f10, z10);
                return;
            default:
                BassBoostFragment bassBoostFragment = (BassBoostFragment) productConsumer;
                // A null sliderHolder throws NullPointerException here, before any strength is
                // sent.
                Objects.requireNonNull(bassBoostFragment.sliderHolder);
                AudioEffectFragment.SliderViewHolder sliderViewHolder = bassBoostFragment.sliderHolder;
                if (sliderViewHolder != null) {
                    // The subtitle is formatted from the holder's own slider value rather than
                    // from the callback argument.
                    float value = sliderViewHolder.slider.getValue();
                    TextViewHelper.setText(bassBoostFragment.sliderHolder.subtitle, bassBoostFragment.labelFormatter.getFormattedValue(value));
                }
                Bundle bundle = new Bundle(1);
                // The float is truncated to int and then narrowed to short: 523.9 becomes 523,
                // while 40000 wraps to -25536.
                bundle.putShort("STRENGTH", (short) ((int) f10));
                bassBoostFragment.sendEnable(bundle);
                return;
        }
    }
}
