/*
 * Forwards a switch's checked change, together with the captured activity, to
 * MainActivity.handleServerSwitch. Both branches make the same call, so kind does not change the
 * outcome.
 */
package app.callbacks;

import android.widget.CompoundButton;

import com.dalrato.norviren.activity.MainActivity;

public final class ActivityCheckListener implements CompoundButton.OnCheckedChangeListener {
    public final int kind;
    public final MainActivity activity;

    /**
     * Takes the activity before the kind, the reverse of CheckedChangeDispatcher's constructor.
     */
    public ActivityCheckListener(MainActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (kind) {
            case 0:
                MainActivity.handleServerSwitch(activity, buttonView, isChecked);
                break;
            default:
                MainActivity.handleServerSwitch(activity, buttonView, isChecked);
                break;
        }
    }
}
