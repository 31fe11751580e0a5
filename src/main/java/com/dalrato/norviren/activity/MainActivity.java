/*
 * Main screen that connects to a media session through its base class and shows the session in the
 * toolbar title and subtitle, the server switch in the options menu, a watermark and a
 * palette-tinted scrim. Start, stop and close-all-clients requests come from the switch, from
 * intents and from the tap target, and each is checked against the actions the controller
 * advertises. Intents for the two actions that need a controller wait in pendingIntents until
 * notifyConnected. Session changes return through MediaSessionCallback, which refreshes the UI and
 * records playback errors in lastError so each distinct error opens one dialog. Palette changes
 * are debounced through handler messages, and scrim tints run as one AnimatorSet at a time.
 */
package com.dalrato.norviren.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.graphics.drawable.LayerDrawable;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.CharacterStyle;
import android.text.style.TextAppearanceSpan;
import android.util.Pair;
import android.util.SparseIntArray;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewPropertyAnimator;
import android.view.animation.AnticipateInterpolator;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.core.splashscreen.SplashScreen;
import androidx.core.view.ViewCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.palette.graphics.Palette;
import androidx.palette.graphics.Target;

import com.dalrato.norviren.R;
import com.dalrato.norviren.fragment.MainFragment;
import com.dalrato.norviren.fragment.SettingsPreferenceFragment;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.materialswitch.MaterialSwitch;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import app.dispatch.MultiDispatch;

import app.callbacks.ActionConsumer2;
import app.callbacks.ActivityMapper;
import app.callbacks.ActivityMessageHandler;
import app.callbacks.ActivitySupplier;
import app.callbacks.AccessibilityConsumer;
import app.callbacks.ArrayFactory;
import app.callbacks.CastFunction;
import app.callbacks.ClassCastFunction;
import app.callbacks.ClassPredicate;
import app.callbacks.DefaultSupplier;
import app.callbacks.IndexedFunction;
import app.callbacks.IndexedMapper;
import app.callbacks.MainActivityConsumer;
import app.callbacks.MainActivityConsumer2;
import app.callbacks.MediaBrowserActivity;
import callbacks.PendingIntentConsumer;
import app.callbacks.SwitchFunction2;
import app.callbacks.TextViewRunnable;
import app.ui.tint.MaterialSwitchTints;
import app.callbacks.TypeCheckPredicate;
import app.callbacks.ValueMapper;
import app.callbacks.ValuePredicate;
import app.callbacks.ViewConsumer;

import app.callbacks2.StateOrdinalFunction;
import app.callbacks2.ToIntMapper;

import app.media.Keys;

import app.media.util.PlaybackUtils;

import app.prefs.PreferenceStore;

import purchase.dialog.ChoiceDialogFragment;
import purchase.dialog.MessageDialogFragment;

import audio.AudioCapabilities;

import util.OptionalHelper;

import config.Config;
import config.ConfigKey;

import text.StringChecker;

import ui.TitleProvider;

import state.StateHolder;

import androidx.core.view.MenuCompat;
import androidx.core.view.WindowCompat;

import com.google.android.material.color.utilities.Scheme;

import java.time.Duration;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;
import java.util.stream.IntStream;
import java.util.stream.Stream;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class MainActivity extends MediaBrowserActivity implements MainFragment.ToolbarHost, ChoiceDialogFragment.ChoiceListener {

    /**
     * Actions that need a media controller; handleIntent queues intents with these actions while
     * none is attached, and notifyConnected hands them on once one is.
     */
    public static final Set<String> pendingIntentActions = Set.of(
        Keys.INTENT_TOGGLE_SERVER,
        Keys.INTENT_CLOSE_ALL_CLIENTS
    );

    /**
     * Registered between onStart and onStop; only the color scheme changed action leads to
     * refreshUi, and any other action is ignored.
     */
    public final BroadcastReceiver updateReceiver = new BroadcastReceiver() {
        @Override
        public final void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if (Keys.INTENT_COLOR_SCHEME_CHANGED.equals(action))
                refreshUi();
        }
    };

    /**
     * The running scrim tint animation, if any.
     */
    public Animator scrimAnimator;

    /**
     * Keeps one scrim set current: a starting set cancels the previous one before taking its
     * place. Cancelling fires the old set's onAnimationEnd, which clears the field first, and only
     * the current animator may clear it, so a late end from an older set cannot drop the newer
     * reference.
     */
    public final AnimatorListenerAdapter scrimListener = new AnimatorListenerAdapter() {
        @Override
        public void onAnimationStart(Animator animation) {
            if (scrimAnimator != null)
                scrimAnimator.cancel();

            scrimAnimator = animation;
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            if (animation == scrimAnimator)
                scrimAnimator = null;
        }
    };

    /**
     * Opened at the end of onCreate and cleared in onDestroy; readers wrap it in Optional because
     * it is null after destruction.
     */
    public SharedPreferences preferences;

    public MaterialToolbar toolbar;
    public CoordinatorLayout coordinatorLayout;
    public TextView watermarkView;
    /**
     * The server switch's own tints, kept when its action view is bound so that the themed tints
     * can be applied over them.
     */
    public MaterialSwitchTints.SwitchTintState settingsListener;

    public final CancellationSignal cancellationSignal = new CancellationSignal();

    public StateHolder.Entry stateEntry;
    /**
     * Last playback error as code and message, where code 0 with a null message means no error.
     * Saved and restored with the instance state so a recreated activity does not show the same
     * error dialog again.
     */
    public Pair<Integer, CharSequence> lastError = Pair.create(0, null);

    /**
     * Runs on the main looper; setPalette posts debounced messages with what 0, and onDestroy
     * removes every pending message.
     */
    public final Handler handler = new Handler(Looper.getMainLooper(), new ActivityMessageHandler(0, this));

    /**
     * Created lazily on the first notifyConnected and dropped in onStop, so a non-null value means
     * connection work ran and teardown is still due.
     */
    public MediaSessionCallback mediaCallback;

    /**
     * Invalidating the menu makes onPrepareOptionsMenu bind the server switch again against the
     * new controller.
     */
    @Override
    public final void attachMediaController(MediaControllerCompat controller) {
        super.attachMediaController(controller);

        invalidateOptionsMenu();
    }

    /**
     * Creates the session callback if needed, passes any controller to MainActivityConsumer mode
     * 0, refreshes title, menu and watermark, and only then works through intents that
     * handleIntent held back.
     */
    @Override
    public final void notifyConnected() {
        super.notifyConnected();

        if (mediaCallback == null)
            mediaCallback = new MediaSessionCallback();

        Optional.ofNullable(MediaControllerCompat.getMediaController(this)).ifPresent(new MainActivityConsumer(this, 0));
        refreshUi();
        updateWatermark();

        // The live iterator is handed to each consumer along with its non-null intent.
        final Iterator<Intent> iterator = pendingIntents.iterator();
        while (iterator.hasNext())
            Optional.ofNullable(iterator.next()).ifPresent(new PendingIntentConsumer(this, 0, iterator));
    }

    /**
     * Returns false without acting when the controller does not advertise the close server custom
     * action; otherwise the controller goes through SwitchFunction2(1) to OptionalHelper and true
     * is returned.
     */
    public final boolean stopPlayback() {
        final MediaControllerCompat mediaController = MediaControllerCompat.getMediaController(this);
        if (!PlaybackUtils.hasCustomAction(mediaController, Keys.ACTION_CLOSE_SERVER))
            return false;

        OptionalHelper.ifPresent(0, Optional.of(mediaController)
            .map(new SwitchFunction2(1)));

        return true;
    }

    /**
     * Same pattern as stopPlayback, but gated on the ACTION_PREPARE feature and using
     * SwitchFunction2(2) with OptionalHelper slot 1.
     */
    public final boolean startPlayback() {
        final MediaControllerCompat mediaController = MediaControllerCompat.getMediaController(this);
        if (!PlaybackUtils.hasFeature(mediaController, PlaybackStateCompat.ACTION_PREPARE))
            return false;

        OptionalHelper.ifPresent(1, Optional.of(mediaController)
            .map(new SwitchFunction2(2)));

        return true;
    }

    public final boolean isPlaying() {
        // A missing controller maps to a null state, which is what PlaybackUtils.isActive then
        // receives.
        return PlaybackUtils.isActive((PlaybackStateCompat) Optional.ofNullable(MediaControllerCompat.getMediaController(this))
            .map(new IndexedFunction(11))
            .orElse(null));
    }

    /**
     * Returns true only when the action is toggle server or close all clients and the intent is
     * dealt with now; a null action, an unknown action or a queued intent returns false. Queueing
     * comes first, so both known actions reach their branch only when a controller was attached at
     * that check.
     */
    public final boolean handleIntent(final Intent intent) {
        final String action = intent.getAction();
        if (action == null)
            return false;

        // Hold intents until the MediaController is ready
        if (pendingIntentActions.contains(action) && MediaControllerCompat.getMediaController(this) == null) {
            pendingIntents.add(intent);
            return false;
        }

        // An active state is stopped and any other is started; whether that call succeeds does not
        // change the returned true.
        if (Keys.INTENT_TOGGLE_SERVER.equals(action)) {
            final MediaControllerCompat mediaController = MediaControllerCompat.getMediaController(this);
            if (mediaController != null) {
                if (PlaybackUtils.isActive(mediaController.getPlaybackState()))
                    stopPlayback();
                else
                    startPlayback();
            }

        } else if (Keys.INTENT_CLOSE_ALL_CLIENTS.equals(action)) {
            final MediaControllerCompat mediaController = MediaControllerCompat.getMediaController(this);
            // Close all clients runs only when the controller advertises that custom action, yet
            // true is returned either way.
            if (PlaybackUtils.hasCustomAction(mediaController, Keys.ACTION_CLOSE_ALL_CLIENTS))
                OptionalHelper.ifPresent(2, Optional.of(mediaController)
                    .map(new SwitchFunction2(3)));

        } else {
            return false;
        }

        return true;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // The splash screen is installed before super.onCreate and setContentView.
        SplashScreen.installSplashScreen(this);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Reads back the error saved in onSaveInstanceState under the same keys; a missing code
        // defaults to 0.
        if (savedInstanceState != null) {
            final CharSequence message = savedInstanceState.getCharSequence("LAST_PLAYBACK_STATE_ERROR_MESSAGE");
            lastError = Pair.create(savedInstanceState.getInt("LAST_PLAYBACK_STATE_ERROR_CODE", 0), message);
        }

        coordinatorLayout = ActivityCompat.requireViewById(this, R.id.coordinator);
        toolbar = ActivityCompat.requireViewById(this, R.id.toolbar);
        // Draws edge to edge; the toolbar's insets listener registered next is removed again in
        // onDestroy.
        WindowCompat.setDecorFitsSystemWindows(getWindow(), false);

        // Add WindowInsets listener for insets management
        ViewCompat.setOnApplyWindowInsetsListener(toolbar, new MultiDispatch(1));

        // Set the Toolbar as the ActionBar
        setSupportActionBar(toolbar);

        // Handle the launch intent
        if (savedInstanceState == null)
            Optional.ofNullable(getIntent()).ifPresent(new MainActivityConsumer2(this, 0));

        // Built from the class name, giving
        // com.dalrato.norviren.activity.MainActivity_preferences; assigned here so onStart can
        // read it.
        final String preferencesName = MainActivity.class.getName() + "_preferences";
        preferences = getSharedPreferences(preferencesName, MODE_PRIVATE);
    }

    @Override
    public final void onStart() {
        super.onStart();

        // The privacy dialog appears only when the config flag is on and the value read through
        // IndexedFunction(1) is false; a null preferences object counts as TRUE, so no dialog
        // then.
        if (Config.isEnabled(ConfigKey.INITIAL_PRIVACY_SETTINGS_DIALOG_ENABLED) && !(Boolean) Optional.ofNullable(preferences)
            .map(new IndexedFunction(1)).orElse(Boolean.TRUE)) {

            // Each pair holds a summary string resource and a preference key; the two int arrays
            // built from them are parallel, so index 0 is the crashlytics entry in both and index
            // 1 the analytics entry.
            final Pair[] choices = {
                Pair.create(R.string.preference_short_summary_crashlytics, PreferenceStore.PreferenceKey.CRASHLYTICS),
                Pair.create(R.string.preference_short_summary_analytics, PreferenceStore.PreferenceKey.ANALYTICS)
            };

            final Bundle arguments = new Bundle(4);
            arguments.putIntArray("CHOICE_TEXT_RESOURCE_IDS", Stream.of(choices).mapToInt(new ToIntMapper(1)).toArray());
            arguments.putIntArray("CHOICE_PREFERENCE_KEYS", Stream.of(choices).mapToInt(new StateOrdinalFunction(3)).toArray());
            arguments.putInt("TITLE_RESOURCE_ID", R.string.dialog_title_privacy);
            arguments.putInt("ICON_RESOURCE_ID", 0);
            final ChoiceDialogFragment choiceDialog = new ChoiceDialogFragment();
            choiceDialog.setArguments(arguments);
            showDialog(getSupportFragmentManager(), choiceDialog);
        }

        final LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(this);
        final IntentFilter filter = new IntentFilter(Keys.INTENT_COLOR_SCHEME_CHANGED);
        // Paired with the unregister call in onStop, so the receiver is active only while the
        // activity is started.
        broadcastManager.registerReceiver(updateReceiver, filter);
    }

    @Override
    public final void onStop() {
        // The finally block makes super.onStop run even if unregistering or the callback teardown
        // throws.
        try {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(updateReceiver);

            // Pairs with the lazy creation in notifyConnected; clearing the field makes a later
            // onStop without a new connection skip this teardown.
            if (mediaCallback != null) {
                Optional.ofNullable(MediaControllerCompat.getMediaController(this))
                    .ifPresent(new MainActivityConsumer(this, 1));
                mediaCallback = null;
            }

        } finally {
            super.onStop();
        }
    }

    @Override
    public final boolean onCreateOptionsMenu(final Menu menu) {
        // Enables dividers between menu groups before the menu is inflated.
        MenuCompat.setGroupDividerEnabled(menu, true);
        getMenuInflater().inflate(R.menu.activity_main, menu);

        // Takes the toggle server item through SwitchFunction2(0), keeps the result only if it is
        // a MaterialSwitch and hands it to MainActivityConsumer mode 2; nothing happens when the
        // item or a MaterialSwitch is absent.
        OptionalHelper.filterInstance(MaterialSwitch.class, 0, Optional.ofNullable(menu.findItem(R.id.toggle_server))
                .map(new SwitchFunction2(0)))
            .map(new CastFunction(MaterialSwitch.class, 0))
            .ifPresent(new MainActivityConsumer(this, 2));

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public final boolean onPrepareOptionsMenu(Menu menu) {
        // Runs after each invalidateOptionsMenu, such as from refreshUi or a new controller, so
        // the switch is bound again through MainActivityConsumer2 mode 2 with the current state.
        Optional.ofNullable(menu.findItem(R.id.toggle_server))
            .map(new IndexedFunction(0))
            .filter(new ClassPredicate(MaterialSwitch.class, 0))
            .map(new ClassCastFunction(MaterialSwitch.class, 0))
            .ifPresent(new MainActivityConsumer2(this, 2));
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        final int id = item.getItemId();

        if (id == R.id.settings) {
            final Intent intent = new Intent(this, SettingsActivity.class);
            startActivity(intent);

        } else if (id == R.id.help) {
            // The help URI comes from config with AudioCapabilities.describe() as the second
            // argument, and reaches MainActivityConsumer2 mode 1 only if ValuePredicate(0) accepts
            // the parsed Uri.
            Optional.of(Uri.parse(Config.getString(ConfigKey.HELP_URI,
                    AudioCapabilities.describe())))
                .filter(new ValuePredicate(0))
                .ifPresent(new MainActivityConsumer2(this, 1));

        } else {
            return super.onOptionsItemSelected(item);
        }

        return true;
    }

    @Override
    public final void onNewIntent(final Intent intent) {
        super.onNewIntent(intent);
        // A new intent goes through the same queueing as the launch intent; the boolean result is
        // ignored.
        handleIntent(intent);
    }

    /**
     * Acts only when the toggle disagrees with the state read before the switch is refreshed: on
     * with nothing playing starts playback, off while playing stops it, and any other combination
     * only refreshes the switch. After a successful start, a session reporting entitlement ends
     * the work; otherwise, with a coordinator layout present, a preference picks between the
     * SwitchFunction2(16) write and a trial snackbar.
     */
    public static void handleServerSwitch(final MainActivity activity, final CompoundButton switchView, final boolean toggled) {

        // Read before updateSwitch so the comparison uses the state from before this toggle.
        final boolean wasPlaying = activity.isPlaying();
        activity.updateSwitch(switchView);
        if (toggled && !wasPlaying) {
            if (!activity.startPlayback())
                return;

            // Read from the controller through IndexedFunction(12) and SwitchFunction2(15); a
            // missing controller or value counts as not entitled.
            final boolean isEntitled = (Boolean) Optional.ofNullable(MediaControllerCompat.getMediaController(activity))
                .map(new IndexedFunction(12))
                .flatMap(new SwitchFunction2(15)).orElse(Boolean.FALSE);

            if (isEntitled)
                return;

            if (activity.coordinatorLayout != null) {

                final boolean isTrial = (Boolean) Optional.ofNullable(activity.preferences)
                    .map(new IndexedFunction(13)).orElse(Boolean.FALSE);

                if (!isTrial) {
                    OptionalHelper.ifPresent(3, Optional.ofNullable(activity.preferences)
                        .map(new SwitchFunction2(16)));

                } else {

                    final CharSequence title = TitleProvider.getTitle(activity);

                    // The minute count both picks the plural form and fills the text; for a 30
                    // minute duration the form for 30 is chosen and 30 is passed along with the
                    // title.
                    final long durationMinutes = Config.getDuration(ConfigKey._TRIAL_DURATION).toMinutes();
                    final Duration transcodeFailedMessageDuration = Config.getDuration(ConfigKey.SERVER_INACTIVE_ENTITLEMENT_SNACKBAR_DURATION);
                    final CharSequence text = activity.getResources().getQuantityString(R.plurals.snackbar_text_transcode_started,
                        (int) durationMinutes, title, durationMinutes);
                    // Snackbar takes the configured duration as a custom length in milliseconds.
                    Snackbar.make(activity.coordinatorLayout, text, (int) transcodeFailedMessageDuration.toMillis()).show();
                }
            }

        } else if (!toggled && wasPlaying) {
            // Turning the switch off while playing stops the server; the boolean result is not
            // used.
            activity.stopPlayback();
        }
    }

    /**
     * The label shows open or closed from isPlaying; only a MaterialSwitch also gets the state
     * through ViewConsumer(0, checked), and any other compound button gets just the label.
     */
    public final void updateSwitch(final CompoundButton switchView) {

        final boolean checked = isPlaying();
        switchView.setText(checked ? R.string.text_label_switch_server_open :
            R.string.text_label_switch_server_closed, TextView.BufferType.NORMAL);

        OptionalHelper.filterInstance(MaterialSwitch.class, 1, Optional.of(switchView))
            .map(new CastFunction(MaterialSwitch.class, 1))
            .ifPresent(new ViewConsumer(0, checked));
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stored under the keys onCreate reads back; the message may be null.
        outState.putInt("LAST_PLAYBACK_STATE_ERROR_CODE", lastError.first);
        outState.putCharSequence("LAST_PLAYBACK_STATE_ERROR_MESSAGE", lastError.second);
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();

        // Drops any pending debounced color scheme message so none is handled after destruction.
        handler.removeCallbacksAndMessages(null);
        cancellationSignal.cancel();

        // Readers of these fields check for null, for example handleServerSwitch checks
        // coordinatorLayout and onSessionEvent checks toolbar.
        coordinatorLayout = null;
        badgeTints.clear();

        if (watermarkView != null) {
            watermarkView.setOnClickListener(null);
            watermarkView = null;
        }

        if (toolbar != null) {
            ViewCompat.setOnApplyWindowInsetsListener(toolbar, null);
            toolbar = null;
        }

        preferences = null;
    }

    @Override
    public final void onDismiss() {
        // Runs when the choice dialog is dismissed, and is skipped once preferences is null.
        Optional.ofNullable(preferences).ifPresent(new MainActivityConsumer2(this, 3));
    }

    @Override
    public final void onChoiceChanged(PreferenceStore.PreferenceKey key, boolean enabled) {
        // Only the key with ordinal 10 is handled: it switches Crashlytics collection on or off,
        // and turning it off also deletes reports not yet sent. Other keys are ignored here.
        if (key.ordinal() == 10) {
            final Map<Integer, Integer> externalOutputKeyMap = SettingsPreferenceFragment.externalOutputKeyMap;
            final FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();
            crashlytics.setCrashlyticsCollectionEnabled(enabled);
            if (!enabled) {
                crashlytics.deleteUnsentReports();
            }
        }
    }

    public final void updateWatermark() {
        final TextView watermark = findViewById(R.id.watermark);
        if (watermark == null)
            return;

        // Read from the controller through IndexedFunction(5) and SwitchFunction2(8); with no
        // controller or value the watermark counts as wanted.
        final boolean shouldHide = (Boolean) Optional.ofNullable(MediaControllerCompat.getMediaController(this))
            .map(new IndexedFunction(5))
            .flatMap(new SwitchFunction2(8)).orElse(Boolean.FALSE);

        final boolean isShown = watermark.getVisibility() == View.VISIBLE;

        // Nothing to do if the watermark is already in the wanted state.
        if (shouldHide != isShown)
            return;

        // Hide it if it is shown. Otherwise animate it into view.
        if (shouldHide) {
            // Example: shouldHide true with the view visible hides it at once; shouldHide false
            // with the view gone loads the font and animates it in.
            watermark.setVisibility(View.GONE);

        } else {
            // The font loads asynchronously and a null handler delivers the callback on the main
            // thread; the animation runs whether or not the font arrived, only the typeface
            // differs.
            ResourcesCompat.getFont(this, R.font.stardos_stencil_bold, new ResourcesCompat.FontCallback() {
                @Override
                public void onFontRetrieved(Typeface typeface) {
                    watermark.setTypeface(typeface);
                    animateWatermark(watermark);
                }

                @Override
                public void onFontRetrievalFailed(int reason) {
                    animateWatermark(watermark);
                }
            }, null);
        }
    }

    /**
     * Scales the watermark to full size with an anticipate curve after TextViewRunnable(watermark,
     * 0) runs at start; a resource value from IndexedFunction(17), when present, is applied to the
     * animator through ActionConsumer2(1).
     */
    private void animateWatermark(final TextView watermark)
    {
        final ViewPropertyAnimator animator = watermark.animate()
            .scaleX(1.0f)
            .scaleY(1.0f)
            .withStartAction(new TextViewRunnable(watermark, 0))
            .setInterpolator(new AnticipateInterpolator());
        Optional.ofNullable(getResources())
            .map(new IndexedFunction(17))
            .ifPresent(new ActionConsumer2(1, animator));
        animator.start();
    }

    @Override
    public final void setPalette(final Palette palette) {
        // The palette goes through three mappings to a pair of main and dynamic override schemes;
        // a null palette or an empty step falls back to DefaultSupplier(0).
        final Pair colorSchemes = (Pair) Optional.ofNullable(palette)
            .map(new IndexedFunction(9))
            .map(new SwitchFunction2(13))
            .map(new IndexedFunction(10))
            .orElseGet(new DefaultSupplier(0));

        final Duration debounceDelay = Config.getDuration(ConfigKey.COLOR_SCHEME_CHANGE_DEBOUNCE_DELAY);
        final Scheme main = (Scheme) colorSchemes.first;
        final Scheme dynamicSchemeOverride = (Scheme) colorSchemes.second;

        // Replacing the pending message debounces changes: three palettes 50 ms apart with a 200
        // ms delay leave one message, handled 200 ms after the third.
        handler.removeMessages(0);
        handler.sendMessageDelayed(handler.obtainMessage(0, Pair.create(main, dynamicSchemeOverride)),
            debounceDelay.toMillis());
    }

    @Override
    public final void setArtwork(final Palette palette, final boolean animate) {
        // The scrim is the coordinator's drawable from IndexedFunction(8), used only if it is a
        // LayerDrawable; otherwise nothing is animated.
        final LayerDrawable scrimDrawable = (LayerDrawable) Optional.ofNullable(coordinatorLayout)
            .map(new IndexedFunction(8))
            .filter(new ClassPredicate(LayerDrawable.class, 1))
            .map(new ClassCastFunction(LayerDrawable.class, 1)).orElse(null);
        if (scrimDrawable == null)
            return;

        // Both branches cover the same six layer ids in the same order. Without a palette the ids
        // alone go to IndexedMapper; with one, each id is paired with its swatch in a one-element
        // array, and that swatch is null when the palette has none for the target.
        final Stream<Animator> animatorStream = (palette == null ? IntStream.of(R.id.vibrant, R.id.dark_muted,
                R.id.dark_vibrant, R.id.dominant, R.id.light_muted, R.id.light_vibrant)
                .mapToObj(new IndexedMapper(0, this))
            : Stream.of(
                Pair.create(R.id.vibrant, new Palette.Swatch[] { palette.getSwatchForTarget(Target.VIBRANT) }),
                Pair.create(R.id.dark_muted, new Palette.Swatch[] { palette.getSwatchForTarget(Target.DARK_MUTED) }),
                Pair.create(R.id.dark_vibrant, new Palette.Swatch[] { palette.getSwatchForTarget(Target.DARK_VIBRANT) }),
                Pair.create(R.id.dominant, new Palette.Swatch[] { palette.getDominantSwatch() }),
                Pair.create(R.id.light_muted, new Palette.Swatch[] { palette.getSwatchForTarget(Target.LIGHT_MUTED) }),
                Pair.create(R.id.light_vibrant, new Palette.Swatch[] { palette.getSwatchForTarget(Target.LIGHT_VIBRANT) })
            )
            .map(new ActivityMapper(this, 0))
        )
            .map(new ValueMapper(this, 0, scrimDrawable))
            .filter(new ValuePredicate(2));

        // ValueMapper turns each entry into a value using the scrim drawable, and
        // ValuePredicate(2) decides which of them stay in the set.
        final List<Animator> animatorValues = animatorStream.collect(Collectors.toList());

        // With animate false the duration is zero, so the set jumps to its final tints, and the
        // listener still cancels any running scrim set.
        final Duration animDuration = animate ? Config.getDuration(ConfigKey.MAIN_SCRIM_TINT_ANIMATION_DURATION) : Duration.ZERO;
        final AnimatorSet animator = new AnimatorSet()
            .setDuration(animDuration.toMillis());

        animator.addListener(scrimListener);

        animator.playTogether(animatorValues);
        animator.start();
    }

    @Override
    public final MaterialToolbar getToolbar() {
        return toolbar;
    }

    /**
     * Initial capacity 3; cleared in onDestroy.
     */
    public final SparseIntArray badgeTints = new SparseIntArray(3);

    /**
     * Filled by handleIntent while no controller exists and walked in notifyConnected.
     */
    public final ArrayList<Intent> pendingIntents = new ArrayList<>();

    /**
     * Handler message codes; each ordinal is the what of its message.
     */
    public enum UpdateType {
        SET_COLOR_SCHEMES,
    }

    public final class MediaSessionCallback extends MediaControllerCompat.Callback {

        /**
         * Any extras change redraws the title, subtitle, menu and watermark.
         */
        @Override
        public final void onExtrasChanged(Bundle extras) {
            final MainActivity activity = MainActivity.this;

            activity.refreshUi();
            activity.updateWatermark();
        }

        @Override
        public final void onSessionEvent(String event, Bundle extras) {
            // Only the server name changed event is handled, shown briefly on the toolbar and
            // skipped once onDestroy has cleared the toolbar.
            if (Keys.EVENT_RAOP_SERVER_NAME_CHANGED.equals(event)) {

                if (toolbar != null)
                    Snackbar.make(toolbar, R.string.snackbar_text_raop_server_name_changed,
                        Snackbar.LENGTH_SHORT).show();
            }
        }

        @Override
        public final void onPlaybackStateChanged(final PlaybackStateCompat state) {
            final MainActivity activity = MainActivity.this;

            activity.refreshUi();

            // The error is taken from the controller's current state through SwitchFunction2(12);
            // with no controller it counts as no error.
            final PlaybackStateCompat playbackState = (PlaybackStateCompat) Optional.ofNullable(MediaControllerCompat.getMediaController(activity))
                .map(new SwitchFunction2(12)).orElse(null);

            int code = 0;
            CharSequence message = null;

            // Read the error, if any
            if (playbackState != null && playbackState.getState() == PlaybackStateCompat.STATE_ERROR) {
                code = playbackState.getErrorCode();
                message = playbackState.getErrorMessage();
            }

            // A dialog opens only when code or message changes and the new code is non-zero.
            // Example: error 2 with "x" shows once, repeated callbacks with 2 and "x" show
            // nothing, a non-error state stores (0, null), and a later 2 with "x" shows again.
            if (!Objects.equals(activity.lastError.first, code) ||
                    !Objects.equals(activity.lastError.second, message)) {

                activity.lastError = Pair.create(code, message);
                if (code != 0) {
                    final MessageDialogFragment messageDialog = MessageDialogFragment.newInstance(activity.getText(R.string.dialog_title_playback_state_error), message);
                    activity.showDialog(activity.getSupportFragmentManager(), messageDialog);
                }
            }
        }
    }

    @Override
    public final void onResume() {
        super.onResume();

        // While this activity is in the foreground, volume keys adjust the music stream.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
    }

    /**
     * The menu is invalidated before the action bar check so the switch refreshes even without an
     * action bar.
     */
    public final void refreshUi() {
        invalidateOptionsMenu();
        final ActionBar actionBar = getSupportActionBar();
        if (actionBar == null)
            return;

        final MediaControllerCompat mediaController = MediaControllerCompat.getMediaController(this);
        CharSequence title = TitleProvider.getTitle(this);
        final Bundle extras = (Bundle) Optional.ofNullable(mediaController)
            .map(new SwitchFunction2(4)).orElse(null);
        final boolean isEntitled = (Boolean) Optional.ofNullable(extras)
            .flatMap(new SwitchFunction2(5)).orElse(Boolean.FALSE);

        if (!isEntitled) {
            // Without entitlement an uppercase trial token is styled with the trial text
            // appearance plus, if the settings supply one, a second style; ValuePredicate(1) picks
            // which styles ActionConsumer2(0) applies.
            final SpannableString trialToken = new SpannableString(getString(R.string.title_text_token_trial)
                .toUpperCase());
            Stream.of(new CharacterStyle[] {
                    new TextAppearanceSpan(this, R.style.TextAppearance_App_Title_Trial_Token),
                    (CharacterStyle) Optional.ofNullable(getSettings())
                        .map(new IndexedFunction(3))
                        .map(new SwitchFunction2(6)).orElse(null)
                })
                .filter(new ValuePredicate(1))
                .forEach(new ActionConsumer2(0, trialToken));

            // Separate the title and the token with a six-per-em space.
            title = new SpannableStringBuilder(title).append("\u2006").append(trialToken);
        }

        actionBar.setTitle(title);

        // Uses the watermarkView field, or the view from ActivitySupplier(this, 1) when the field
        // is null, and gives any view found the entitlement flag through AccessibilityConsumer.
        Optional.ofNullable((TextView) Optional.ofNullable(watermarkView)
                .orElseGet(new ActivitySupplier(this, 1)))
            .ifPresent(new AccessibilityConsumer(this, isEntitled));

        final PlaybackStateCompat playbackState = (PlaybackStateCompat) Optional.ofNullable(mediaController)
            .map(new SwitchFunction2(7)).orElse(null);
        String subTitle = null;
        // A subtitle is built only for a non-null seekable state: the RAOP name from the state
        // extras and the device name from the session extras, falling back to
        // ActivitySupplier(this, 0), pass TypeCheckPredicate and are joined with the delimiter, so
        // "A" and "B" give A, delimiter, B, and one name alone gives just that name. Otherwise the
        // subtitle stays null and clears it.
        if (PlaybackUtils.isSeekable(playbackState) && playbackState != null) {
            final String raopName = (String) Optional.ofNullable(playbackState.getExtras())
                .map(new IndexedFunction(2)).orElse(null);
            final String deviceName = (String) Optional.ofNullable(extras)
                .map(new IndexedFunction(4))
                .orElseGet(new ActivitySupplier(this, 0));

            final CharSequence[] items = (CharSequence[]) Stream.of(raopName, deviceName)
                .filter(new TypeCheckPredicate(0))
                .toArray(new ArrayFactory(0));
            subTitle = TextUtils.join(getText(R.string.delimiter_client_server), items);
        }
        // Set only when it differs from the current subtitle.
        if (!StringChecker.isEqual(subTitle, actionBar.getSubtitle())) {
            actionBar.setSubtitle(subTitle);
        }
    }
}
