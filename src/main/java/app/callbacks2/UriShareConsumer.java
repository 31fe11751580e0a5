/*
 * Shares a received Uri through a chooser. The captured ShareCompat builder gets the stream and
 * MIME type, and the ShareResultReceiver's owner starts the chooser. The same builder is mutated
 * on every accept call.
 */
package app.callbacks2;

import android.content.Intent;
import android.net.Uri;

import com.dalrato.norviren.fragment.MainFragment;
import androidx.core.app.ShareCompat;

import java.util.function.Consumer;

public final class UriShareConsumer implements Consumer {
    public final MainFragment.ShareResultReceiver fragment;
    public final ShareCompat.IntentBuilder builder;
    public final java.lang.String mimeType;

    public UriShareConsumer(MainFragment.ShareResultReceiver receiver, ShareCompat.IntentBuilder builder, java.lang.String mimeType) {
        this.fragment = receiver;
        this.builder = builder;
        this.mimeType = mimeType;
    }

    @Override
    public final void accept(Object obj) {
        Uri uri = (Uri)obj;
        MainFragment.ShareResultReceiver resultReceiver = this.fragment;
        resultReceiver.getClass();
        // setStream replaces any earlier stream; a null uri leaves none.
        Intent intent2 = this.builder.setStream(uri).setType(this.mimeType).createChooserIntent();
        // Lets the chosen app read the content Uri without holding its own permission for it.
        intent2.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        resultReceiver.owner.startActivity(intent2);
    }
}
