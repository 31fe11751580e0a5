package app.effect.ui;

import j1.l_2;

public final class ReadyCallback implements l_2, AudioEffectFragment.ResultListener
{

    /**
     * The argument is ignored. Any signal just tells the owner its session is ready.
     */
    @Override
    public void a(Object argument)
    {
        owner.onSessionReady();
    }

    public final AudioEffectFragment owner;

    public ReadyCallback(AudioEffectFragment owner)
    {
        this.owner = owner;
    }
}
