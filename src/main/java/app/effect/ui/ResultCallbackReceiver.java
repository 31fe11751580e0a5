/*
 * Takes the session's reply on the given handler and passes the bundle stored under key to the
 * fragment's onResult; the bundle is null when the request was cancelled or returned nothing.
 */
package app.effect.ui;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;

public final class ResultCallbackReceiver extends ResultReceiver
{
    /**
     * The effect UUID string that the reply bundle is looked up by.
     */
    public final String key;

    public final AudioEffectFragment.ResultListener owner;

    public ResultCallbackReceiver(Handler handler, ReadyCallback resultListener, String key)
    {
        super(handler);
        this.owner = resultListener;
        this.key = key;
    }

    @Override
    public void onReceiveResult(int resultCode, Bundle resultData)
    {
        final Bundle	data;

        if (resultCode == Activity.RESULT_CANCELED || resultData == null) data = null;
        else data = resultData.getBundle(key);

        ((ReadyCallback) owner).owner.onResult(data);
    }
}
