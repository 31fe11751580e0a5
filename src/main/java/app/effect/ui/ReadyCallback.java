/*
 * LiveData observer that ignores the new value and calls its fragment's onSessionReady;
 * ResultCallbackReceiver also uses it to reach that fragment.
 */
package app.effect.ui;

import androidx.lifecycle.Observer;

public final class ReadyCallback implements Observer, AudioEffectFragment.ResultListener
{

    @Override
    public void onChanged(Object argument)
    {
        owner.onSessionReady();
    }

    public final AudioEffectFragment owner;

    public ReadyCallback(AudioEffectFragment owner)
    {
        this.owner = owner;
    }
}
