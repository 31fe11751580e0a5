/*
 * One predicate class whose test is chosen by the kind code, with target holding the value each
 * case compares against. Both the argument and the target are cast to the types that case expects,
 * so a kind paired with the wrong target fails with ClassCastException. Kinds 0 and 1 compare
 * drawable levels with status codes or icon values, and 2, 4, 6 and 7 test key presence in a media
 * format, map, HTTP headers or bundle. Kind 3 checks whether the stored transcoder preset equals
 * the default, 5 matches preference keys by name, and any other kind tests tag identity.
 */
package app.callbacks2;

import android.graphics.drawable.LevelListDrawable;
import android.media.MediaFormat;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.dalrato.norviren.R;
import com.dalrato.norviren.fragment.MainFragment;

import app.prefs.PreferenceStore;
import app.telvinix.params.DmapTaggedParameter;
import org.jboss.netty.handler.codec.http.HttpHeaders;
import purchase.dialog.PurchaseDialogFragment;

import java.util.Objects;

import java.util.Map;
import java.util.function.Predicate;

public final class FilterPredicate<T> implements Predicate<T> {
    public final int kind;
    public final Object target;

    public FilterPredicate(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final boolean test(Object other) {
        return switch (this.kind) {
            case 0 -> {
                final var status = (MainFragment.StatusText) this.target;
                // Passes when the drawable shows a different level from the status code, e.g.
                // level 2 against code 3 yields true.
                yield ((LevelListDrawable) other).getLevel() != status.code;
            }
            case 1 -> {
                final var drawable = (LevelListDrawable) this.target;
                // Selects the icon whose v equals the drawable's current level;
                // PlayPauseIconUpdater uses this to find the icon already shown.
                yield ((MainFragment.PlayPauseIcon) other).v == drawable.getLevel();
            }
            case 2 -> ((MediaFormat) this.target).containsKey((String) other);
            case 3 -> {
                final Fragment fragment = (PurchaseDialogFragment) this.target;
                final var swapSources = (PreferenceStore) other;
                final var defaultPreset = fragment.getString(
                        R.string.preference_entry_raop_server_transcoder_preset_default);
                // An unset preference falls back to the default string, so a missing preset also
                // counts as the default and yields true.
                yield Objects.equals(
                        defaultPreset,
                        swapSources.prefs.getString(
                                PreferenceStore.PreferenceKey.RAOP_SERVER_TRANSCODER_PRESET.keyName,
                                defaultPreset
                        )
                );
            }
            case 4 -> ((Map) this.target).containsKey((CharSequence) other);
            case 5 -> {
                final var keyName = (String) this.target;
                yield ((PreferenceStore.PreferenceKey) other).keyName.equals(keyName);
            }
            case 6 -> ((HttpHeaders) this.target).get((String) other) != null;
            case 7 -> {
                final var bundle = (Bundle) this.target;
                yield bundle.containsKey(((DmapTaggedParameter.DmapTag) other).code);
            }
            default -> {
                final var tag = (DmapTaggedParameter.DmapTag) this.target;
                // Compares by reference with ==, not with equals.
                yield (DmapTaggedParameter.DmapTag) other == tag;
            }
        };
    }

    /**
     * and, negate and or only delegate to the Predicate defaults and return raw Predicate types.
     */
    @Override
    public final Predicate and(Predicate other) {
        return Predicate.super.and(other);
    }

    @Override
    public final Predicate negate() {
        return Predicate.super.negate();
    }

    @Override
    public final Predicate or(Predicate other) {
        return Predicate.super.or(other);
    }
}
