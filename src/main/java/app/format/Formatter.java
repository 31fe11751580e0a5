package app.format;

import androidx.fragment.app.Fragment;

import com.dalrato.norviren.R;
import com.google.android.material.slider.LabelFormatter;

import java.text.NumberFormat;

/**
 * Slider labels for levels given in millibels, shown in decibels: kind 1 for the equalizer bands,
 * kind 2 for the loudness enhancer's target gain. For example 350 gives "3.5 dB".
 */
public final class Formatter implements LabelFormatter {
    public final int kind;
    public final Fragment owner;

    public Formatter(int kind, Fragment owner) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final String getFormattedValue(float value) {
        NumberFormat numberFormat = NumberFormat.getNumberInstance();
        numberFormat.setMaximumFractionDigits(1);
        return owner.getString(R.string.format_audio_effect_level_decibels, numberFormat.format(value / 100.0f));
    }
}
