/*
 * Dispatches messages from an android.os.Handler to either the main activity or the main fragment,
 * chosen by kind, and turns each message's what code into a UI update. The what value indexes the
 * target's UpdateType enum. The activity handles only its first constant and the fragment its
 * first seven; any other valid constant throws IllegalStateException. Both paths first check the
 * target's cancellation signal, so after cancellation messages are reported unhandled and no UI is
 * touched. Position, trial timer and transcoder updates re-post themselves through
 * MainFragment.rescheduleMessage, forming a loop that only cancellation ends.
 */
package app.callbacks;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Pair;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.dalrato.norviren.R;
import com.dalrato.norviren.activity.MainActivity;
import com.dalrato.norviren.fragment.MainFragment;
import com.google.android.material.snackbar.Snackbar;

import java.util.Objects;
import java.util.Optional;

import com.google.android.material.color.utilities.Scheme;
import app.media.Keys;
import app.callbacks2.FragmentClickListener;
import app.callbacks2.MediaCommandSender;

public final class ActivityMessageHandler implements Handler.Callback {
    /**
     * Selects the target type: 0 means target is a MainActivity and any other value a
     * MainFragment; a mismatched pair fails with ClassCastException on the first message.
     */
    public final int kind;

    public final Object target;

    public ActivityMessageHandler(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final boolean handleMessage(Message msg) {
        switch (this.kind) {
            case 0 -> {
                MainActivity activity = (MainActivity) target;
                int messageInt = msg.what;
                // Returning false tells Handler the callback did not consume the message, so
                // Handler's own handleMessage runs instead.
                if (activity.cancellationSignal.isCanceled())
                    return false;

                // Looking up values()[what] and taking its ordinal yields what itself, but a what
                // outside the enum's range throws ArrayIndexOutOfBoundsException before any case
                // runs.
                switch (MainActivity.UpdateType.values()[msg.what].ordinal()) {
                    case 0:
                        if (!activity.cancellationSignal.isCanceled()) {
                            if (msg.obj instanceof Pair) {
                                Pair<Scheme, Scheme> pair = (Pair<Scheme, Scheme>) msg.obj;
                                Scheme primaryScheme = pair.first, secondaryScheme = pair.second;
                                // The broadcast fires only when either scheme differs, so
                                // re-sending the same pair does not make listeners recolor;
                                // Objects.equals also treats two null schemes as equal.
                                if (!Objects.equals(primaryScheme, activity.lightTheme) || !Objects.equals(secondaryScheme, activity.darkTheme)) {
                                    activity.lightTheme = primaryScheme;
                                    activity.darkTheme = secondaryScheme;

                                    LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent(Keys.INTENT_COLOR_SCHEME_CHANGED));
                                }
                            }
                        }
                        break;
                    default:
                        throw new IllegalStateException();
                }
            }
            default -> {
                MainFragment fragment = (MainFragment) target;
                int messageInt = msg.what;
                if (fragment.cancellation.isCanceled())
                    return false;

                switch (MainFragment.UpdateType.values()[msg.what].ordinal()) {
                    case 0:
                        if (!fragment.cancellation.isCanceled()) {
                            // Without a view there is nothing to anchor the snackbar to, so the
                            // message is still reported handled but nothing is shown.
                            if (fragment.getView() == null)
                                break;

                            // Indefinite length keeps the snackbar up until it is dismissed or its
                            // cancel action, handled by FragmentClickListener with kind 2, is
                            // tapped; the instance is kept in releaseSnackbar.
                            Snackbar snackbar = Snackbar.make(fragment.getView(), R.string.snackbar_text_transcode_releasing, Snackbar.LENGTH_INDEFINITE);
                            snackbar.setAction(android.R.string.cancel, new FragmentClickListener(fragment, 2));
                            snackbar.show();

                            fragment.releaseSnackbar = snackbar;
                        }
                        break;
                    case 1:
                        if (fragment.cancellation.isCanceled())
                            break;

                        // Re-posting after the update makes this message periodic; a cancelled
                        // fragment breaks out above and the chain stops.
                        fragment.updatePositionViews();
                        MainFragment.rescheduleMessage(msg);
                        break;
                    case 2:
                        if (fragment.cancellation.isCanceled())
                            break;

                        fragment.updateTrialTimer(false);
                        MainFragment.rescheduleMessage(msg);
                        break;
                    case 3:
                        if (fragment.cancellation.isCanceled())
                            break;

                        fragment.updateTranscoderBar(false);
                        MainFragment.rescheduleMessage(msg);
                        break;
                    case 4:
                        if (fragment.cancellation.isCanceled())
                            break;

                        // obj must be a boxed Long; a positive count picks the success text, while
                        // zero or a negative value, for example 0L, picks the failure text.
                        long value = (long) msg.obj;
                        if (fragment.getView() != null) {
                            Context context = fragment.getContext();
                            if (context == null)
                                break;

                            Snackbar snackbar = Snackbar.make(fragment.getView(), context.getText(value > 0L ? R.string.snackbar_text_write_art_image_success : R.string.snackbar_text_write_art_image_failure), Snackbar.LENGTH_LONG);
                            snackbar.show();
                        }
                        break;
                    case 5:
                        if (fragment.cancellation.isCanceled())
                            break;

                        // arg1 carries the command code; when the fragment has no media
                        // controller, nothing is sent.
                        Optional.ofNullable(fragment.getMediaController()).ifPresent(new MediaCommandSender(msg.arg1));
                        break;
                    case 6:
                        if (fragment.cancellation.isCanceled())
                            break;

                        // Any nonzero arg1, for example 1, counts as playing; 0 counts as not
                        // playing.
                        boolean isPlaying = msg.arg1 != 0;
                        fragment.updateArtCardState();
                        fragment.updateControlsDeferred(isPlaying);
                        break;
                    default:
                        throw new IllegalStateException();
                }
            }
        }
        return true;
    }
}
