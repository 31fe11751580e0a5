/*
 * Handles the result for an art write. A non-zero result whose bundle yields a uri starts a
 * MainFragment.ArtWriteTask on the owning fragment's context, passing the target uri fixed at
 * construction. Results are delivered through the handler given to the constructor.
 */
package com.dalrato.norviren.fragment;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;

import app.callbacks2.SwitchFunction;

import java.util.Optional;

public final class UriResultReceiver extends ResultReceiver {
    public static final int NO_REQUEST_CODE = 0;
    public final MainFragment fragment;
    public final Uri targetUri;

    public UriResultReceiver(MainFragment mainFragment, Handler handler, Uri uri) {
        super(handler);
        this.fragment = mainFragment;
        this.targetUri = uri;
    }

    @Override // android.os.ResultReceiver
    public final void onReceiveResult(int resultCode, Bundle bundle) {
        // A zero result code, a detached fragment with no context, or a bundle that yields no uri
        // each ends without work.
        if (resultCode == 0) {
            return;
        }
        final Context context = this.fragment.getContext();
        if (context == null) {
            return;
        }
        Uri uri = (Uri) Optional.ofNullable(bundle).map(new SwitchFunction(22)).orElse(null);
        if (uri == null) {
            return;
        }
        MainFragment.ArtWriteTask artWriteTask = new MainFragment.ArtWriteTask(context, this.fragment.cancellation);
        artWriteTask.targetUri = this.targetUri;
        // The task reports back through the fragment's handler.
        artWriteTask.setResultHandler(4, this.fragment.handler);
        artWriteTask.execute(new Uri[]{uri});
    }
}
