/*
 * Wires up pieces of the main activity as a Consumer whose action is fixed by the kind given at
 * construction. It can register or unregister the activity's media callback on a
 * MediaControllerCompat, or prepare the server switch. Switch setup attaches a check listener and
 * a tooltip, and stores the switch's current tint lists on the activity. It may then show a tap
 * target, depending on two preference flags.
 */
package app.callbacks;

import android.content.res.ColorStateList;
import android.support.v4.media.session.MediaControllerCompat;
import android.view.View;

import com.dalrato.norviren.R;
import com.dalrato.norviren.activity.MainActivity;
import com.dalrato.norviren.activity.ActivityCallback;
import com.google.android.material.materialswitch.MaterialSwitch;

import app.ui.tint.MaterialSwitchTints;

import java.util.Optional;

import java.util.Set;
import java.util.function.Consumer;

import androidx.appcompat.widget.TooltipCompat;

import com.getkeepsafe.taptargetview.TapTarget;
import com.getkeepsafe.taptargetview.TapTargetView;

public final class MainActivityConsumer implements Consumer
{
    /**
     * Chooses the branch in accept: 0 registers, 1 unregisters, and any other value runs the
     * switch setup.
     */
    public final int kind;
    public final MainActivity activity;

    public MainActivityConsumer(MainActivity activity, int kind)
    {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void accept(Object argObj)
    {
        // The argument is cast to the type its branch expects, so passing the wrong type for this
        // kind throws ClassCastException.
        switch(kind)
        {
            case 0:
            {
                MediaControllerCompat mediaController = (MediaControllerCompat) argObj;
                // The same activity.mediaCallback instance is passed to unregisterCallback in kind
                // 1, so the two kinds pair up.
                mediaController.registerCallback(activity.mediaCallback);
                break;
            }
            case 1:
            {
                MediaControllerCompat mediaController = (MediaControllerCompat) argObj;
                mediaController.unregisterCallback(activity.mediaCallback);
                break;
            }
            default:
            // default shares this block, so an unexpected kind still runs the switch setup rather
            // than doing nothing.
            case 2:
            {
                MaterialSwitch materialSwitch = (MaterialSwitch) argObj;
                Set<String> pendingIntentActions = MainActivity.pendingIntentActions;
                final MainActivity activity = this.activity;

                materialSwitch.setOnCheckedChangeListener(new ActivityCheckListener(activity, 0));
                TooltipCompat.setTooltipText(materialSwitch, activity.getText(R.string.tooltip_server_switch));
                final ColorStateList thumbTintList = materialSwitch.getThumbTintList();
                final ColorStateList thumbIconTintList = materialSwitch.getThumbIconTintList();
                final ColorStateList trackTintList = materialSwitch.getTrackTintList();
                final ColorStateList trackDecorationTintList = materialSwitch.getTrackDecorationTintList();
                // Captures the four tint lists as they are at setup time and keeps them on the
                // activity.
                activity.settingsListener = new MaterialSwitchTints.SwitchTintState(thumbTintList, thumbIconTintList, trackTintList, trackDecorationTintList);
                // A null preferences store, or a null result from the mapping, counts as false.
                boolean isKeepScreenOn = (Boolean) Optional.ofNullable(activity.preferences)
                        .map(new SwitchFunction2(9))
                        .orElse(Boolean.FALSE);
                boolean isServerTapTargetShown = (Boolean) Optional.ofNullable(activity.preferences)
                        .map(new IndexedFunction(6))
                        .orElse(Boolean.FALSE);
                // This branch needs preferences to be non-null, since a null store makes the first
                // flag false.
                if(isKeepScreenOn && !isServerTapTargetShown)
                {
                    // The flag is written before the target is built and shown.
                    activity.preferences.edit().putBoolean(
                            "TOGGLE_SERVER_TAP_TARGET_SHOWN", true).apply();
                    final CharSequence title = activity.getText(R.string.tap_target_title_toggle_server);
                    final CharSequence description = activity.getText(R.string.tap_target_description_toggle_server);
                    final TapTarget tapTarget = TapTarget.forView(materialSwitch, title, description);
                    tapTarget.transparentTarget(true);
                    tapTarget.drawShadow(true);
                    tapTarget.targetRadius(70);
                    final View tapTargetView = TapTargetView.showFor(
                            activity, tapTarget, new ActivityCallback(activity));
                    tapTargetView.setContentDescription(activity.getText(
                            R.string.content_description_tap_target_toggle_server));
                    // Keeps the tap target view out of keyboard and touch focus.
                    tapTargetView.setFocusable(false);
                    tapTargetView.setFocusableInTouchMode(false);
                }

                break;
            }
        }
    }
}
