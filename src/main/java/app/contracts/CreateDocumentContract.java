/*
 * Launches the system create-document picker from a title and an optional MIME type, and turns the
 * picker's answer into the chosen Uri or null.
 */
package app.contracts;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.util.Pair;

import androidx.activity.ComponentActivity;

import java.util.Optional;

public final class CreateDocumentContract extends androidx.activity.result.contract.ActivityResultContract<Pair<CharSequence, String>, Uri> {
    @Override
    public final Intent createIntent(android.content.Context activity, Pair<CharSequence, String> pair) {
        final var title = pair.first;
        // A null second member falls back to the wildcard type, so the picker then offers any kind
        // of file.
        final var mimeType = Optional.ofNullable(pair.second).orElse("*/*");
        return new Intent(Intent.ACTION_CREATE_DOCUMENT)
                .setType(mimeType)
                .addCategory(Intent.CATEGORY_OPENABLE)
                .putExtra(Intent.EXTRA_TITLE, title);
    }

    @Override
    public final Uri parseResult(int resultCode, Intent result) {
        // A cancelled picker or a missing result intent yields null, so callers must null-check
        // the Uri.
        if (result == null || resultCode != Activity.RESULT_OK) {
            return null;
        }
        return result.getData();
    }

    @Override
    public final androidx.activity.result.contract.ActivityResultContract.SynchronousResult<Uri> getSynchronousResult(android.content.Context activity, Pair<CharSequence, String> input) {
        // Returning null means every launch goes through the picker.
        return null;
    }
}
