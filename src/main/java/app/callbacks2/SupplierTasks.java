/*
 * Supplier whose kind picks a lazily computed value for Optional.orElseGet and similar fallbacks.
 * The choices are a controller callback from a MediaBrowserFragment, an inverse surface color, a
 * ColorStateList for a TextView, an empty band array sized to an equalizer's frequencies, or the
 * stored client volume. Kind 2 and the default return null when their lookup finds nothing.
 */
package app.callbacks2;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.LinearLayoutCompat;

import app.audio.effects.EqualizerSettings;
import app.audioeffects.ValueMapper;
import app.prefs.PreferenceStore;
import com.google.android.material.color.MaterialColors;
import com.dalrato.norviren.R;
import com.dalrato.norviren.fragment.MainFragment;
import com.dalrato.norviren.service.RaopMediaBrowserService;
import metadata.MetadataDialogFragment;

import java.util.Optional;

import java.util.Map;
import java.util.function.Supplier;

public final class SupplierTasks implements Supplier {
    public final int kind;
    public final Object value;
    public SupplierTasks(int kind, Object value) {
        this.kind = kind;
        this.value = value;
    }

    public Object get() {
        int kind = this.kind;
        Object value = this.value;
        Object result = null;
        switch (kind) {
            case 0: {
                MediaBrowserFragment f = (MediaBrowserFragment) value;
                // Kind 0 defers to the subclass factory; as an orElseGet argument it runs only
                // when no callback is stored yet.
                result = f.createControllerCallback();
                break;
            }
            case 1: {
                View v = (LinearLayoutCompat) value;
                int tagIndex = MainFragment.TAG_INDEX;
                Context context = v.getContext();
                // Resolves the theme attribute from the view's context, with black as the fallback
                // when the theme lacks it; the int is returned boxed.
                result = MaterialColors.getColor(context, R.attr.colorSurfaceInverse, Color.BLACK);
                break;
            }
            case 2: {
                TextView t = (TextView) value;
                Map<Integer, MetadataDialogFragment.MetadataKeyInfo> m = MetadataDialogFragment.GENERAL_KEYS;
                Context c = t.getContext();
                // Null when the context is null or ValueMapper(7) yields nothing.
                result = (ColorStateList) Optional.ofNullable(c).map(new ValueMapper(7))
                        .orElse(null);
                break;
            }
            case 3: {
                EqualizerSettings settings = (EqualizerSettings) value;
                // Kind 3 gives a zero-filled array with one slot per predefined frequency; for
                // example, five frequencies give {0, 0, 0, 0, 0}.
                result = new short[settings.predefinedFrequencies.length];
                break;
            }
            default: {
                PreferenceStore prefs = (PreferenceStore) value;
                String tag = RaopMediaBrowserService.NOTIFICATION_CHANNEL_ID;
                // Any other kind reads the client volume as a Float, null when none is stored; the
                // value must be a PreferenceStore.
                result = (Float) prefs.findFloat(PreferenceStore.PreferenceKey.RAOP_SERVER_CLIENT_VOLUME)
                        .orElse(null);
                break;
            }
        }
        return result;
    }
}
