package results;

import android.content.res.Resources;
import android.net.Uri;
import android.support.v4.media.session.MediaControllerCompat;

import androidx.activity.result.ActivityResultCallback;
import androidx.preference.ListPreference;
import androidx.preference.Preference;

import com.dalrato.norviren.fragment.MainFragment;
import com.dalrato.norviren.fragment.SettingsPreferenceFragment;
import com.dalrato.norviren.fragment.UriResultReceiver;

import java.util.Optional;

import app.callbacks.IndexedFunction;
import app.media.Keys;

/**
 * Kind 0: result of the "save art" document picker of the main screen; asks the service for the
 * cached art and writes it to the chosen document. Kind 1: summary of the transcoder preset
 * list, described from the selected preset's format.
 */
public final class ResourceAction implements ActivityResultCallback, Preference.SummaryProvider {
    public final int kind;
    public final Object target;

    public ResourceAction(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void onActivityResult(Object result) {
        MainFragment fragment = (MainFragment) this.target;
        Uri uri = (Uri) result;
        // A cancelled picker gives null and nothing is written.
        if (uri == null) {
            return;
        }
        MediaControllerCompat controller = fragment.getController();
        if (controller != null) {
            controller.sendCommand(Keys.COMMAND_GET_ART_IMAGE, null, new UriResultReceiver(fragment, fragment.handler, uri));
        }
    }

    @Override
    public CharSequence provideSummary(Preference preference) {
        Resources resources = (Resources) this.target;
        // An unset or unparsable value gives no summary.
        return (CharSequence) Optional.ofNullable(((ListPreference) preference).getValue())
                .map(new IndexedFunction(22))
                .map(spec -> SettingsPreferenceFragment.describeMediaFormat(resources,
                        ((SettingsPreferenceFragment.FormatSpec) spec).format, true))
                .orElse(null);
    }
}
