/*
 * Consumer carrying one name string. Kind 1 saves the name to preferences under RAOP_SERVER_NAME,
 * deleting the entry when the name is null or empty. Every other kind sends the name as a custom
 * action to transport controls with no extras.
 */
package app.callbacks2;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.v4.media.session.MediaControllerCompat;
import android.text.TextUtils;

import app.prefs.PreferenceStore;
import com.dalrato.norviren.fragment.MainFragment;

public final class NameConsumer implements java.util.function.Consumer {
    public final int kind;
    public final String name;
    public NameConsumer(String name, int kind) {
        this.kind = kind;
        this.name = name;
    }

    public void accept(Object value) {
        int kind = this.kind;
        String name = this.name;
        switch (kind) {
            case 0: {
                MediaControllerCompat.TransportControls t = (MediaControllerCompat.TransportControls) value;
                int tagIndex = MainFragment.TAG_INDEX;
                // The name doubles as the custom action identifier, and no extras Bundle is sent.
                t.sendCustomAction(name, null);
                break;
            }
            case 1: {
                Context context = (Context) value;
                int tagIndex = MainFragment.TAG_INDEX;
                PreferenceStore prefs = PreferenceStore.fromContext(context);
                // Edits the store's underlying SharedPreferences directly through an editor.
                SharedPreferences.Editor e = prefs.prefs.edit();
                PreferenceStore.PreferenceKey key = PreferenceStore.PreferenceKey.RAOP_SERVER_NAME;
                // A null or empty name removes the key so no blank server name is kept; for
                // example "" removes it, while "Kitchen" is written as is.
                if (TextUtils.isEmpty(name)) {
                    e.remove(key.keyName);
                } else {
                    e.putString(key.keyName, name);
                }
                // apply updates the in-memory preferences at once and writes to disk in the
                // background, without reporting failure.
                e.apply();
                break;
            }
            default: {
                // The default branch repeats kind 0, so kind 2 and any other value besides 1 also
                // send the custom action.
                MediaControllerCompat.TransportControls t = (MediaControllerCompat.TransportControls) value;
                int tagIndex = MainFragment.TAG_INDEX;
                t.sendCustomAction(name, null);
                break;
            }
        }
    }

    /**
     * All branches return the default andThen.
     */
    public java.util.function.Consumer andThen(java.util.function.Consumer after) {
        int kind = this.kind;
        switch (kind) {
            case 0:
                return java.util.function.Consumer.super.andThen(after);
            case 1:
                return java.util.function.Consumer.super.andThen(after);
            case 2:
                return java.util.function.Consumer.super.andThen(after);
            default:
                return java.util.function.Consumer.super.andThen(after);
        }
    }
}
