/*
 * Turns an int into a value drawn from the target, with the kind deciding the target's type. The
 * int serves as a layer id, drawable resource id, option or preference position, array index,
 * dialog button id or JSON index. Kind 0 builds the (layer id, current tint, 0) triplet that
 * ValueMapper kind 0 animates. Any other kind above 7 reads from a JSONArray.
 */
package app.callbacks;

import android.content.Context;
import androidx.appcompat.content.res.AppCompatResources;
import org.javatuples.Triplet;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.PreferenceGroup;

import com.dalrato.norviren.activity.MainActivity;
import com.dalrato.norviren.fragment.SettingsPreferenceFragment;

import java.util.Objects;

import java.util.function.IntFunction;

import org.json.JSONArray;
import org.json.JSONException;

import purchase.dialog.ChoiceDialogFragment;

public final class IndexedMapper implements IntFunction {
    public final int kind;
    public final Object target;

    public IndexedMapper(final int kind, final Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final Object apply(final int value) {
        switch (this.kind) {
            case 0: {
                final MainActivity activity = (MainActivity) this.target;
                // A target color of 0 makes the animator built from this triplet fade the layer to
                // transparent.
                return new Triplet<>(value, activity.badgeTints.get(value, 0), 0);
            }
            case 1: {
                // Here the int is a drawable resource id and the target is the context resolving
                // it.
                return AppCompatResources.getDrawable((Context) this.target, value);
            }
            case 2: {
                return ((SettingsPreferenceFragment) this.target).optionAt(value);
            }
            case 3: {
                return ((PreferenceGroup) this.target).getPreference(value);
            }
            case 4: {
                return ((ChoiceDialogFragment) this.target).itemAt(value);
            }
            case 5: {
                // An index outside the array throws ArrayIndexOutOfBoundsException, and a null
                // entry throws NullPointerException on the next line.
                final String name = ((String[]) this.target)[value];
                Objects.requireNonNull(name);
                return name;
            }
            case 6: {
                return ((AlertDialog) this.target).getButton(value);
            }
            case 7: {
                // The byte is boxed to Byte as the result.
                return ((byte[]) this.target)[value];
            }
            default: {
                final JSONArray array = (JSONArray) this.target;
                Integer result = null;
                try {
                    // getInt also accepts numeric strings, so an entry of "5" yields 5.
                    result = array.getInt(value);
                } catch (JSONException e) {
                    // missing or non-numeric entries map to null
                }
                return result;
            }
        }
    }
}
