package app.callbacks2;

import android.media.Rating;
import android.os.Build;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.RatingCompat;
import android.text.format.DateUtils;
import android.text.format.Formatter;
import android.view.View;
import android.widget.TextView;

import androidx.preference.Preference;

import com.dalrato.norviren.R;

import java.text.NumberFormat;
import java.util.Locale;
import java.util.concurrent.TimeUnit;
import java.util.function.IntConsumer;

import app.media.Keys;

import app.audioeffects.AudioEffectsDialog;
import metadata.MetadataDialogFragment;

/**
 * IntConsumer whose target type depends on kind: 0 enables a preference from the API level it
 * needs, 1 selects an effect page of the effects dialog, 2 binds one metadata row of the metadata
 * dialog (its label, its value and whether it shows).
 */
public final class IntArgConsumer implements IntConsumer {
    public final int kind;
    public final Object target;

    public IntArgConsumer(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void accept(int value) {
        switch (this.kind) {
            case 0:
                ((Preference) this.target).setEnabled(Build.VERSION.SDK_INT >= value);
                return;
            case 1: {
                AudioEffectsDialog dialog = (AudioEffectsDialog) this.target;
                if (dialog.viewPager != null) {
                    dialog.viewPager.setCurrentItem(value);
                }
                return;
            }
            default: {
                MetadataDialogFragment dialog = (MetadataDialogFragment) this.target;
                MetadataDialogFragment.MetadataKeyInfo info = MetadataDialogFragment.GENERAL_KEYS.containsKey(value)
                        ? MetadataDialogFragment.GENERAL_KEYS.get(value) : MetadataDialogFragment.FILE_KEYS.get(value);
                View row = dialog.requireView().findViewById(value);
                MediaMetadataCompat metadata = (MediaMetadataCompat) dialog.requireArguments().getParcelable("METADATA");
                boolean present = info != null && metadata != null && metadata.containsKey(info.key);
                TextView name = row.findViewById(R.id.name);
                if (name != null && info != null) {
                    name.setText(info.labelResId);
                }
                TextView valueView = row.findViewById(R.id.value);
                if (valueView != null) {
                    valueView.setText(present ? format(dialog, metadata, info.key) : null);
                }
                row.setVisibility(present ? View.VISIBLE : View.GONE);
                return;
            }
        }
    }

    /**
     * A row's text: durations as elapsed time and sizes as file sizes, as the main screen shows
     * them; a year as its digits, the dates (DMAP seconds since 1970) as dates, other numbers in the
     * dialog's number format; a star rating as its stars out of the style's most; a format name by
     * its display name.
     */
    static CharSequence format(MetadataDialogFragment dialog, MediaMetadataCompat metadata, String key) {
        Object value = metadata.getBundle().get(key);
        // A rating comes through the session as the platform's.
        RatingCompat rating = value instanceof Rating ? RatingCompat.fromRating(value) : null;
        if (rating != null && rating.getStarRating() >= 0) {
            // The star styles' values are their numbers of stars (RATING_5_STARS is 5).
            return dialog.getString(R.string.value_metadata_key_rating_stars,
                    NumberFormat.getInstance().format(rating.getStarRating()), rating.getRatingStyle());
        }
        if (!(value instanceof Long)) {
            CharSequence text = metadata.getText(key);
            Integer name = Keys.METADATA_FORMAT_KEY.equals(key) && text != null
                    ? MetadataDialogFragment.FORMAT_NAMES.get(text.toString().toLowerCase(Locale.ROOT)) : null;
            return name != null && name != 0 ? dialog.getText(name) : text;
        }
        long number = (Long) value;
        if (MediaMetadataCompat.METADATA_KEY_DURATION.equals(key)) {
            return DateUtils.formatElapsedTime(TimeUnit.MILLISECONDS.toSeconds(number));
        }
        if (Keys.METADATA_SIZE_KEY.equals(key)) {
            return Formatter.formatFileSize(dialog.requireContext(), number);
        }
        if (Keys.METADATA_DATE_ADDED_KEY.equals(key) || Keys.METADATA_DATE_MODIFIED_KEY.equals(key)) {
            return DateUtils.formatDateTime(dialog.requireContext(), TimeUnit.SECONDS.toMillis(number),
                    DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR);
        }
        return MediaMetadataCompat.METADATA_KEY_YEAR.equals(key) ? String.valueOf(number) : dialog.numberFormat.format(number);
    }
}
