/*
 * Base fragment for a screen that controls one audio effect through a media session. A subclass
 * supplies the effect UUID, and get and set property commands are sent through the
 * MediaControllerCompat under that UUID's string. The parent fragment is cast to EffectHost.
 * Changes to its LiveData call onSessionReady through ReadyCallback, and it is told the
 * container's height after each layout. The enable switch mirrors whether the controller's extras
 * list this effect type, and toggling it sends an ENABLED property. Call order matters: host2
 * lives from onAttach to onDetach, view listeners from onViewCreated to onDestroyView, and the
 * locale receiver from onCreate to onDestroy.
 */
package app.effect.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Rect;
import android.media.audiofx.AudioEffect;
import android.os.Build;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.media.session.MediaControllerCompat;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.view.ViewCompat;
import androidx.lifecycle.LiveData;

import app.callbacks2.IntentActionAdder;
import app.callbacks2.MappingFunction;
import app.callbacks2.MediaBrowserFragment;
import app.media.Keys;

import com.dalrato.norviren.R;
import com.dalrato.norviren.widget.Slider2;

import java.util.Objects;
import java.util.Optional;
import java.util.stream.Stream;

import java.text.NumberFormat;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import purchase.dialog.DispatchFunction;


public abstract class AudioEffectFragment<T extends AudioEffect> extends MediaBrowserFragment
{
    public static final	int	unusedIndex;

    /**
     * Forwards the container's height to host2 after each layout; it is added in onViewCreated and
     * removed in onDestroyView.
     */
    public final View.OnLayoutChangeListener layoutChangeListener;

    /**
     * One shared observer instance, so removeObserver in onDestroyView removes the same object
     * that observe registered in onViewCreated.
     */
    public final ReadyCallback readyCallback;

    public AudioEffectFragment.LocaleChangeReceiver localeReceiver;

    /**
     * Null before onAttach and after onDetach; the lifecycle methods that use it check it with
     * requireNonNull.
     */
    public EffectHost<T>	host2;

    public final Handler mainHandler;

    /**
     * Subclasses build this lazily and cache it; LocaleChangeReceiver sets it back to null so the
     * next use builds it for the new locale.
     */
    public NumberFormat	numberFormat;

    /**
     * Cancelled in onDestroyView; subclasses check it in onResult to ignore replies that arrive
     * after the view is gone.
     */
    public final CancellationSignal cancellationSignal;

    /**
     * Called by both switch listener classes; the checked state is sent as the effect's ENABLED
     * property inside the bundle built by sendEnable.
     */
    public static void handleSwitchChange(AudioEffectFragment fragment, CompoundButton button, boolean checked)
    {
        final Bundle properties = new Bundle(1);
        properties.putBoolean("ENABLED", checked);
        // Revert the switch when the command could not be sent
        if (!fragment.sendEnable(properties)) button.setChecked(!checked);
    }

    /**
     * Asks the session for this effect's properties only. The reply arrives on mainHandler through
     * ResultCallbackReceiver, which passes the bundle stored under the type string to onResult.
     * Without a controller, nothing is sent and onResult is not called.
     */
    public final void sendStateRequest()
    {
        final ReadyCallback callback = new ReadyCallback(this);
        final Handler handler = mainHandler;

        final MediaControllerCompat controller = getController();
        if (controller != null)
        {
            String effectType = getEffectType().toString();

            Bundle mediaExtras = new Bundle(1);
            mediaExtras.putStringArray(Keys.EXTRA_AUDIO_EFFECT_TYPES_AVAILABLE_KEY, new String[] { effectType });
            controller.sendCommand(Keys.COMMAND_GET_AUDIO_EFFECT_PROPERTIES, mediaExtras, new ResultCallbackReceiver(handler, callback, effectType));
        }
    }

    public abstract UUID getEffectType();

    /**
     * Without a controller, the stream is empty and the result is false. Otherwise each element is
     * mapped and compared with this effect's UUID by MatchPredicate kind 0, which tests equality.
     */
    public final boolean isEffectEnabled()
    {
        final UUID type = getEffectType();
        final Stream stream = Stream.of((String[]) Optional.ofNullable(getController()).map(new MappingFunction(20)).map(new DispatchFunction(9))
                .orElse(new String[0])).map(new MappingFunction(21));
        return stream.anyMatch(new MatchPredicate(0, type));
    }

    /**
     * Subclass hook, called each time the host's LiveData delivers a value.
     */
    public void onSessionReady()
    {
    }

    /**
     * Subclass hook that receives this effect's property bundle, or null when the request was
     * cancelled or returned no data.
     */
    public void onResult(Bundle argument)
    {
    }

    /**
     * The listener is removed before setChecked so that a programmatic update does not send an
     * enable command. If setChecked throws, a SwitchListener is put back before the exception is
     * rethrown. On success, a FragmentSwitchListener of kind 0 is attached, which also routes to
     * handleSwitchChange.
     */
    public final void updateSwitch()
    {
        final View view = getView();
        final CompoundButton enable;
        if (view == null) enable = null;
        else enable = (CompoundButton) view.findViewById(R.id.enable);
        if (enable != null)
        {
            final boolean enabled = isEffectEnabled();
            try
            {
                enable.setOnCheckedChangeListener(null);
                enable.setChecked(enabled);
            }
            catch (Throwable throwable)
            {
                enable.setOnCheckedChangeListener(new SwitchListener(this, 1));
                throw throwable;
            }

            enable.setOnCheckedChangeListener(new FragmentSwitchListener(0, this));
        }
    }

    /**
     * Builds extras of the form {EXTRA_AUDIO_EFFECT_PROPERTIES_KEY: {effect UUID string:
     * serviceBundle}} and sends them without a result receiver. True only means the command was
     * sent, not that the session applied it.
     */
    public final boolean sendEnable(Bundle serviceBundle)
    {
        final MediaControllerCompat controller = getController();
        if (controller == null) return false;

        final String key = getEffectType().toString();
        final Bundle effectBundle = new Bundle(1);
        effectBundle.putBundle(key, serviceBundle);

        final Bundle extras = new Bundle(1);
        extras.putBundle(Keys.EXTRA_AUDIO_EFFECT_PROPERTIES_KEY, effectBundle);

        controller.sendCommand(Keys.COMMAND_SET_AUDIO_EFFECT_PROPERTIES, extras, null);
        return true;
    }

    /**
     * The session callback refreshes the switch whenever the session's extras change.
     */
    @Override
    public MediaControllerCompat.Callback createControllerCallback()
    {
        return new SessionCallback();
    }

    public AudioEffectFragment()
    {
        cancellationSignal = new CancellationSignal();
        // A main-looper handler, so property replies reach onResult on the UI thread.
        mainHandler = new Handler(Looper.getMainLooper());
        readyCallback = new ReadyCallback(this);
        layoutChangeListener = new View.OnLayoutChangeListener()
        {

            @Override
            public void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom)
            {
                // The height is bottom minus top; for example, top 0 and bottom 480 report 480.
                host2.onHeightChanged(AudioEffectFragment.this, bottom - top);
            }
        };
    }

    @SuppressWarnings("unchecked")
    @Override
    public final void onAttach(Context context)
    {
        super.onAttach(context);
        // An unchecked cast: a parent that does not implement EffectHost throws ClassCastException
        // here, and having no parent leaves host2 null.
        host2 = (EffectHost<T>) getParentFragment();
    }

    @Override
    public void onCreate(Bundle argument)
    {
        super.onCreate(argument);

        final LocaleChangeReceiver broadcastReceiver = new LocaleChangeReceiver();
        final IntentFilter intentFilter = new IntentFilter();
        Stream.of(Intent.ACTION_LOCALE_CHANGED).forEach(new IntentActionAdder(intentFilter, 1));

        final Context context = requireContext();
        localeReceiver = broadcastReceiver;
        // Registered on the real context rather than LocalBroadcastRegistry, because the locale
        // change is a system broadcast.
        context.registerReceiver(broadcastReceiver, intentFilter);
    }

    @Override
    public final void onDestroy()
    {
        super.onDestroy();

        final Context context = requireContext();
        final LocaleChangeReceiver localeReceiver = this.localeReceiver;
        // Assumes onCreate ran and registered the receiver; otherwise requireNonNull throws.
        Objects.requireNonNull(localeReceiver);
        context.unregisterReceiver(localeReceiver);
        this.localeReceiver = null;
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        // Cancelling first makes subclass onResult calls ignore any reply still on its way to the
        // destroyed view.
        cancellationSignal.cancel();

        final EffectHost<T> host = host2;
        Objects.requireNonNull(host);
        host.getState().removeObserver(readyCallback);

        final View view = getView();
        final CompoundButton enable;
        if (view == null) enable = null;
        else enable = (CompoundButton) view.findViewById(R.id.enable);
        if (enable != null) enable.setOnCheckedChangeListener(null);

        // Throws if the layout has no container view; this must be the same view that
        // onViewCreated added the listener to.
        final ViewGroup container = (ViewGroup) ViewCompat.requireViewById(requireView(), R.id.container);
        container.removeOnLayoutChangeListener(layoutChangeListener);
    }

    @Override
    public final void onDetach()
    {
        super.onDetach();
        host2 = null;
    }

    @Override
    public void onStart()
    {
        super.onStart();

        // The controller callback is registered only once a controller exists;
        // registerControllerCallback then syncs the switch.
        final MediaControllerCompat controller = getController();
        if (controller != null)
        {
            registerControllerCallback();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle argument)
    {
        final View root = getView();
        final CompoundButton enable;
        if (root == null) enable = null;
        else enable = (CompoundButton) root.findViewById(R.id.enable);
        // Initial listener; updateSwitch later replaces it with a FragmentSwitchListener.
        if (enable != null) enable.setOnCheckedChangeListener(new SwitchListener(this, 0));

        final ViewGroup container = (ViewGroup) ViewCompat.requireViewById(requireView(), R.id.container);
        container.addOnLayoutChangeListener(layoutChangeListener);

        final EffectHost<T> host = host2;
        Objects.requireNonNull(host);
        final ReadyCallback readyCallback = this.readyCallback;

        final LiveData state = host.getState();
        // Observed with the view lifecycle owner, so onSessionReady runs only while the view is at
        // least started, including once for a value already set when it becomes active.
        state.observe(getViewLifecycleOwner(), readyCallback);
    }

    @Override
    public void registerControllerCallback()
    {
        // After the base class registers, the switch is synced with the session's current extras.
        super.registerControllerCallback();

        if (getController() != null) updateSwitch();
    }

    /**
     * The type under which ResultCallbackReceiver stores its listener; that class casts it back to
     * ReadyCallback to reach the fragment.
     */
    public interface ResultListener
    {
    }

    public final class LocaleChangeReceiver extends BroadcastReceiver
    {

        @Override
        public void onReceive(Context context, Intent intent)
        {
            final String action = intent.getAction();
            Objects.requireNonNull(action);
            // Clearing the cache makes the next label format build a NumberFormat for the new
            // locale.
            if (action.equals(Intent.ACTION_LOCALE_CHANGED)) numberFormat = null;
        }

        public LocaleChangeReceiver()
        {
            TextUtils.join(".", new String[] { "e", LocaleChangeReceiver.class.getSimpleName() });
        }
    }

    /**
     * Contract the parent fragment must meet: it supplies the readiness LiveData and receives
     * height changes.
     */
    public interface EffectHost<T extends AudioEffect>
    {

        LiveData getState();

        void onHeightChanged(AudioEffectFragment<T> fragment, int height);

    }

    public static final class SliderViewHolder
    {
        public final AppCompatTextView caption;

        public final Slider2 slider;

        public final AppCompatTextView subtitle;

        /**
         * The view must contain caption, slider, subtitle and body, or requireViewById throws;
         * only the first three are kept in the holder.
         */
        public static AudioEffectFragment.SliderViewHolder from(View view)
        {
            final AppCompatTextView caption = (AppCompatTextView) ViewCompat.requireViewById(view, R.id.caption);
            final Slider2 slider = (Slider2) ViewCompat.requireViewById(view, R.id.slider);
            final AppCompatTextView subtitle = (AppCompatTextView) ViewCompat.requireViewById(view, R.id.subtitle);
            final AppCompatTextView body = (AppCompatTextView) ViewCompat.requireViewById(view, R.id.body);
            return new AudioEffectFragment.SliderViewHolder(caption, slider, subtitle);
        }

        public SliderViewHolder(AppCompatTextView caption, Slider2 slider, AppCompatTextView subtitle)
        {
            this.caption = caption;
            this.slider = slider;
            this.subtitle = subtitle;
        }
    }

    /**
     * On Android Q and later, marks the view's whole bounds as a system gesture exclusion area
     * after each layout. For example, a 600 by 48 view gets Rect(0, 0, 600, 48) in view-local
     * coordinates, so edge swipes over it reach the view.
     */
    public static final class WidthLayoutListener implements View.OnLayoutChangeListener
    {

        public WidthLayoutListener()
        {
        }

        @Override
        public void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom)
        {
            final int width = right - left;
            final int height = bottom - top;
            final List<Rect> rects = Collections.singletonList(new Rect(0, 0, width, height));
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
            {
                ViewCompat.setSystemGestureExclusionRects(view, rects);
            }
        }
    }

    public class SessionCallback extends MediaControllerCompat.Callback
    {
        @Override
        public void onExtrasChanged(final Bundle extras)
        {
            // Any extras change rechecks whether the effect is listed and updates the switch
            // without sending a command.
            updateSwitch();
        }

        public SessionCallback()
        {
            TextUtils.join(".", new String[] { "e", getClass().getSimpleName() });
        }
    }

    static
    {
        unusedIndex = 0;
    }
}
