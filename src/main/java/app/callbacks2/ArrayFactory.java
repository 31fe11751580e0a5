/*
 * Supplies an IntFunction whose behaviour is picked by the kind value fixed at construction, so
 * one class serves many different int-to-object callbacks. Most kinds allocate a fresh, empty
 * array of the requested length with a branch-specific element type, the shape an array generator
 * such as Stream.toArray expects. Kind 2 instead treats the argument as an ordinal into the
 * PreferenceKey constants, and kind 3 returns the argument itself, boxed.
 */
package app.callbacks2;

import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Parcelable;
import android.util.Range;

import com.dalrato.norviren.fragment.MainFragment;
import com.dalrato.norviren.service.RaopMediaBrowserService;
import com.dalrato.norviren.service.RaopServer;

import app.audio.effects.EqualizerSettings;
import purchase.dialog.ChoiceDialogFragment;
import app.media.ArtCacheWriter;
import app.media.Keys;
import app.prefs.PreferenceStore;

import java.util.AbstractMap;
import java.util.Map;
import java.util.function.IntFunction;

public final /* synthetic */ class ArrayFactory implements IntFunction {
    /**
     * Selects the branch in apply; it is final, so one instance always takes the same branch.
     */
    public final /* synthetic */ int kind;

    public /* synthetic */ ArrayFactory(int i10) {
        this.kind = i10;
    }

    /**
     * For array-allocating kinds a negative length throws NegativeArraySizeException and zero
     * yields an empty array.
     */
    public final Object apply(int i10) {
        switch (this.kind) {
            case 0:
                int i11 = MainFragment.TAG_INDEX;
                return new CharSequence[i10];
            case 1:
                int i12 = MainFragment.TAG_INDEX;
                return new CharSequence[i10];
            case 2:
                int i13 = ChoiceDialogFragment.DEFAULT_CODE;
                // Maps an ordinal to its constant, e.g. 0 gives the first declared key; values
                // outside 0 to count minus one throw ArrayIndexOutOfBoundsException.
                return PreferenceStore.PreferenceKey.values()[i10];
            case 3:
                // Autoboxes to an Integer, so 7 comes back as Integer 7.
                return i10;
            case 4:
                return new Number[i10];
            case 5:
                return new SharedPreferences.Editor[i10];
            case 6:
                Range<Short> range = EqualizerSettings.BAND_LEVEL_RANGE;
                return new String[i10];
            case 7:
                Range<Short> range2 = EqualizerSettings.BAND_LEVEL_RANGE;
                return new String[i10];
            case 8:
                Range<Short> range3 = EqualizerSettings.BAND_LEVEL_RANGE;
                return new Parcelable[i10];
            case 9:
                Map<String, String> map = ArtCacheWriter.MIME_EXTENSIONS;
                return new String[i10];
            case 10:
                String str = Keys.METADATA_DMAP_ITEM_ID_KEY;
                return new String[i10];
            case 11:
                String str2 = RaopMediaBrowserService.NOTIFICATION_CHANNEL_ID;
                return new AbstractMap.SimpleImmutableEntry[i10];
            case 12:
                String str3 = RaopMediaBrowserService.NOTIFICATION_CHANNEL_ID;
                return new String[i10];
            case 13:
                String str4 = RaopMediaBrowserService.NOTIFICATION_CHANNEL_ID;
                return new androidx.core.content.pm.ShortcutInfoCompat[i10];
            case 14:
                return new String[i10];
            // Reached by every kind outside 0 to 14, including negatives, and allocates a Uri
            // array.
            default:
                int i14 = RaopServer.FileTransferTask.SUCCESS;
                return new Uri[i10];
        }
    }
}
