package app.callbacks2;

import android.content.Intent;
import android.net.Uri;

import com.dalrato.norviren.fragment.MainFragment;
import i0.u_2;

import java.util.ArrayList;
import java.util.function.Consumer;

/**
 * Fills the share builder with a URI and MIME type, then hands the finished intent to the owning
 * fragment.
 */
public final class UriShareConsumer implements Consumer {
    public final MainFragment.ShareResultReceiver fragment;
    public final u_2 builder;
    public final java.lang.String mimeType;

    public UriShareConsumer(MainFragment.ShareResultReceiver receiver, u_2 builder, java.lang.String mimeType) {
        this.fragment = receiver;
        this.builder = builder;
        this.mimeType = mimeType;
    }

    @Override
    public final void accept(Object obj) {
        Uri uri = (Uri)obj;
        MainFragment.ShareResultReceiver resultReceiver = this.fragment;
        resultReceiver.getClass();
        ((u_2)this.builder).c = null;
        if (uri != null) {
            ((u_2)this.builder).c = new ArrayList();
            ((u_2)this.builder).c.add(uri);
        }
        ((u_2)this.builder).a.setType(this.mimeType);
        u_2 shareBuilder = this.builder;
        Intent intent2 = shareBuilder.a();
        // Lets the receiving app read the shared URI.
        intent2.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        resultReceiver.owner.s0(intent2);
    }
}
