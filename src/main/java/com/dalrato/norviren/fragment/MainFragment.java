/*
 * Drives the main playback screen. Two transition scenes share one scene root: a disconnected
 * scene with a server-name field and speaker image, and an actionable scene with art, transport,
 * position, volume and trial timer views. A fixed status bar and transcoder bar sit outside the
 * scenes, and all of these are kept in step with the media controller supplied by the base
 * fragment. PlaybackCallback turns controller events into calls to the narrow update methods, and
 * refreshAll calls all of them after a scene change or a new controller. Delayed, debounced and
 * periodic work goes through one main-looper handler whose Message.what values are UpdateType
 * ordinals and whose arg1 may carry a repeat period. Requests that need an answer use sendCommand
 * with ResultReceivers bound to that handler, and their results are dropped once the fragment's
 * cancellation signal fires in onDestroy.
 */
package com.dalrato.norviren.fragment;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.LevelListDrawable;
import android.media.audiofx.AudioEffect;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.BaseBundle;
import android.os.Build;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Parcelable;
import android.os.ResultReceiver;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.format.DateUtils;
import android.text.format.Formatter;
import android.text.style.ForegroundColorSpan;
import android.util.Pair;
import android.util.Range;
import android.util.Size;
import android.view.ContextMenu;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.activity.ComponentActivity;
import androidx.activity.OnBackPressedCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.appcompat.widget.TooltipCompat;
import androidx.core.app.ShareCompat;
import androidx.core.graphics.Insets;
import androidx.core.view.MenuCompat;
import androidx.core.widget.TextViewCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.palette.graphics.Palette;
import androidx.transition.Scene;
import androidx.transition.Transition;
import androidx.transition.TransitionInflater;
import androidx.transition.TransitionListenerAdapter;
import androidx.transition.TransitionManager;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.view.ViewCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.dalrato.norviren.R;
import com.dalrato.norviren.service.RaopMediaBrowserService;
import com.dalrato.norviren.service.RaopServer;
import com.dalrato.norviren.widget.TextInputEditText2;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.slider.Slider;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.textfield.TextInputLayout;
import com.google.android.material.textview.MaterialTextView;
import com.getkeepsafe.taptargetview.TapTarget;
import com.getkeepsafe.taptargetview.TapTargetSequence;
import com.getkeepsafe.taptargetview.TapTargetView;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import audio.AudioCapabilities;

import app.controllers.LongPressHandler;

import anim.TranscoderInterpolator;
import bundles.BundleUtils;
import app.callbacks.ActionConsumer2;
import app.callbacks.ActivityMessageHandler;
import app.callbacks.ArrayFactory;
import app.callbacks.TypeCheckPredicate;
import app.callbacks.ClickHandler;
import app.callbacks.IndexedFunction;
import app.callbacks.DispatchConsumer;
import app.callbacks.IndexedMapper;
import app.callbacks.SettingsProvider;
import app.callbacks.SwitchConsumer;
import app.callbacks2.SwitchFunction;
import app.callbacks.SwitchFunction2;
import app.callbacks.ValuePredicate;
import app.callbacks.ViewConsumer;
import config.Config;
import config.ConfigKey;
import config.SetSupplier;
import config.StateValueMapper;
import app.contracts.CreateDocumentContract;
import app.dispatch.MultiDispatch;
import app.audioeffects.AudioEffectsDialog;
import files.FileChecks;
import insets.InsetsConsumer;
import app.latency.UserLatencyDialogFragment;
import app.media.Keys;
import metadata.MetadataDialogFragment;
import app.media.util.PlaybackUtils;
import app.prefs.PreferenceStore;
import app.preset.PresetDialogFragment;
import results.ResourceAction;
import tasks.UriCopyTask;
import app.text.TextViewHelper;
import app.text.ViewTextPair;
import com.google.android.material.color.utilities.Scheme;
import app.ui.tint.MaterialButtonTints;
import app.ui.tint.SliderTints;
import app.callbacks.ActionConsumer;
import app.callbacks2.ArtRotationConsumer;
import ui.AudioEffectToggleListener;
import app.callbacks2.AudioPickCallback;
import app.callbacks2.CallableTask;
import app.callbacks2.CancellableCallback;
import app.callbacks2.MainFragmentBinder;
import app.callbacks2.NameConsumer;
import app.callbacks2.DefaultLabelSupplier;
import ui.DescriptorFilter;
import app.callbacks2.DialogHostFragment;
import app.callbacks2.EditorActionListener;
import app.callbacks2.FilterPredicate;
import app.callbacks2.FocusChangeHandler;
import app.callbacks2.FragmentActionClickListener;
import app.callbacks2.FragmentClickListener;
import ui.FragmentMapper;
import app.callbacks2.FragmentMetadataFunction;
import app.callbacks2.FragmentSupplier;
import app.callbacks2.IntentActionAdder;
import app.callbacks2.LayoutSwitchRunnable;
import app.callbacks2.LayoutSwitchTask;
import app.callbacks2.MainFragmentConsumer;
import app.callbacks2.MainFragmentConsumer2;
import app.callbacks2.MediaBrowserFragment;
import app.callbacks2.MediaFunctions;
import app.callbacks2.MainViewActions;
import app.callbacks2.MediaPropertyFunction;
import app.callbacks2.MenuStateConsumer;
import app.callbacks2.MetadataArtistFunction;
import ui.PairConsumer;
import app.callbacks2.PlayPauseIconUpdater;
import app.callbacks2.SliderChangeListener;
import app.callbacks2.StateOrdinalFunction;
import app.callbacks2.TapTargetCollector;
import app.callbacks2.ThresholdFunction;
import app.callbacks2.TintColorSupplier;
import ui.TranscodeDeleteAction;
import app.callbacks2.TranscoderProgressFunction;
import ui.TrialTimerUpdate;
import app.callbacks2.UriShareConsumer;
import app.callbacks2.ValueExtractorFunction;
import app.callbacks2.ValueSupplier;
import app.callbacks2.ViewStateConsumer;
import app.callbacks2.VisibilityConsumer;
import util.OptionalHelper;

import java.time.Duration;
import java.time.Instant;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;
import java.util.stream.IntStream;
import java.util.stream.Stream;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

public final class MainFragment extends MediaBrowserFragment implements
		PreferenceStore.PreferenceChangeListener,
		UserLatencyDialogFragment.UserLatencyListener,
		PresetDialogFragment.OnPresetSelectedListener,
		MetadataDialogFragment.MetadataListener {
	// Saved instance state
	private static final String EXTRA_LAST_POSITION_UPDATE_TIME = "LAST_POSITION_UPDATE_TIME";
	private static final String EXTRA_TRANSCODER_RELEASING_START_TIME = "TRANSCODER_RELEASING_START_TIME";
	// Preferences
	private static final String PREF_STATUS_BAR_TAP_TARGET_SHOWN = "STATUS_BAR_TAP_TARGET_SHOWN";
	/**
	 * Both flags are written as true just before the matching tap-target onboarding is shown in
	 * updateStatusText, so each tour appears at most once for a given preferences file, even if
	 * the user dismisses it early.
	 */
	private static final String PREF_PLAYING_TAP_TARGET_SEQUENCE_SHOWN = "PLAYING_TAP_TARGET_SEQUENCE_SHOWN";
	// Read by the helper classes that act for this fragment.
	public static final int TAG_INDEX = 0;

	public TextView artistAlbumView;
	public Slider positionSlider;
	public MaterialButton volumeDownButton;
	public Slider volumeSlider;
	public MaterialButton volumeUpButton;
	public TextView positionView;
	public TextView durationView;
	public MaterialButton playPauseButton;
	public MaterialButton rewindButton;
	public MaterialButton fastForwardButton;
	public androidx.core.view.GestureDetectorCompat primaryGestureDetector;
	public androidx.core.view.GestureDetectorCompat secondaryGestureDetector;
	public SliderTints.SliderTintState volumeSliderHelper;
	public MaterialButtonTints.ButtonTintState metadataButtonHelper;
	public MaterialButtonTints.ButtonTintState releaseButtonHelper;
	// Status bar
	public ConstraintLayout statusBarLayout;
	public MaterialButton effectsButton;
	public TextView generalStatusView;
	public MaterialButton metadataButton;
	// Scenes switched between when the server is (dis)connected
	public Scene disconnectedScene;
	public Scene actionableScene;
	public ColorStateList defaultCardColor;
	public ColorStateList defaultArtTint;
	/**
	 * True between onStartTrackingTouch and onStopTrackingTouch of positionSlider. While it holds,
	 * updatePositionViews still refreshes the text views but does not move the slider thumb, so a
	 * periodic update cannot pull the thumb away from the user's finger.
	 */
	public boolean positionTracking;
	/**
	 * True while volumeSlider is being dragged. updateVolumeControls returns at once while it is
	 * set, and the stop-tracking handler then either flushes the pending debounced volume or
	 * refreshes the controls.
	 */
	public boolean volumeTracking;
	/**
	 * Read from preferences in onStart and onPreferenceChanged. When true, the duration view shows
	 * the minus sign followed by the distance from position to end, instead of the full track
	 * length.
	 */
	public boolean showDurationAsRemaining;
	public LocaleChangeReceiver localeReceiver;
	/**
	 * Cached locale minus sign, used as the prefix of the remaining-time text. It starts as the
	 * char zero value, so the first updateNumberFormats call sees a change and forces the position
	 * views to redraw.
	 */
	public char minusSign;
	public NumberFormat percentFormat;
	/**
	 * Formats user latency in seconds with an explicit sign: positive numbers get a plus prefix
	 * and negative ones a minus. updateNumberFormats lowers the minimum fraction digits to zero,
	 * so with a configured maximum of 2, the value 0.25 prints as +0.25, -0.1 as -0.1 and 1.0 as
	 * +1.
	 */
	public DecimalFormat latencyFormat;
	/**
	 * Time the session announced that the transcoder began releasing. It survives recreation
	 * through the saved state, is used to measure how long the release took, and is cleared when
	 * the released event arrives.
	 */
	public Instant transcoderReleasingStart;
	public Snackbar releaseSnackbar;
	/**
	 * Together with lastTrackPosition, holds the two update timestamps of the last transcoder
	 * state result that was drawn. The receiver in updateTranscoderBar compares a new result's
	 * timestamps against them before redrawing.
	 */
	public Duration lastTrackDuration;
	public ConstraintLayout rootLayout;
	public Animator transcoderAnimator;
	public FrameLayout sceneRoot;
	public Animator transcoderPausedAnimator;
	public ConstraintLayout transcoderBar;
	public Animator transcoderPlayingAnimator;
	public MaterialButton changePresetButton;
	public MaterialTextView transcoderStatusView;
	public MaterialButton transcoderReleaseButton;
	// Disconnected views
	public TextInputLayout serverNameLayout;
	public ToolbarHost toolbarHost;
	public TextInputEditText2 serverNameInput;
	public SharedPreferences preferences;
	public AppCompatImageView speakerView;
	public ImageView shadowView;
	// Actionable views
	public MaterialButton closeButton;
	public MaterialCardView artCard;
	public AppCompatImageView artView;
	public LinearLayoutCompat trialTimerLayout;
	public MaterialTextView trialTimerTitle;
	public MaterialTextView trialTimerSubtitle;
	public TextView titleView;
	/**
	 * Layout id of the scene most recently bound by setScene, or 0 before any scene. updateScene
	 * uses it to skip a transition into the scene already shown, and onPrepareOptionsMenu uses it
	 * to pick the visible menu group.
	 */
	public int currentLayoutId = 0;
	/**
	 * Last PlaybackState position-update time that updatePositionViews drew. Resetting it to zero
	 * makes the next call redraw even if the session posted no new position. Scene binding, a new
	 * locale minus sign and the remaining-time preference all reset it for that reason.
	 */
	public Duration lastPositionUpdateTime = Duration.ZERO;

	/**
	 * Handles only the color-scheme-changed local broadcast registered in onStart. It takes the
	 * current scheme from the activity when the activity is a SettingsProvider, then re-applies it
	 * to the sliders, the transport and status buttons, the transcoder buttons and the trial timer
	 * views. The scheme is null when none is available and is passed to the binders as is.
	 */
	public final BroadcastReceiver localBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public final void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (Keys.INTENT_COLOR_SCHEME_CHANGED.equals(action)) {
				MainFragment fragment = MainFragment.this;
				Scheme scheme = (Scheme) OptionalHelper.castTo(SettingsProvider.class, 4,
						Optional.ofNullable(fragment.getActivity()))
						.map(SettingsProvider.class::cast)
						.map(new ValueExtractorFunction(4))
						.orElse(null);
				Stream.of(fragment.positionSlider, fragment.volumeSlider)
						.filter(new TypeCheckPredicate(6))
						.forEach(new MainFragmentBinder(fragment, scheme, 0));
				Stream.of(fragment.rewindButton, fragment.fastForwardButton, fragment.closeButton,
						fragment.playPauseButton, fragment.volumeDownButton, fragment.volumeUpButton,
						fragment.metadataButton, fragment.effectsButton, fragment.transcoderReleaseButton)
						.filter(new TypeCheckPredicate(7))
						.forEach(new MainFragmentBinder(fragment, scheme, 1));
				Stream.of(fragment.changePresetButton, fragment.transcoderReleaseButton)
						.filter(new TypeCheckPredicate(8))
						.forEach(new MainFragmentBinder(fragment, scheme, 2));
				Optional.ofNullable(fragment.trialTimerLayout).ifPresent(new ActionConsumer2(3, scheme));
				Stream.of(fragment.trialTimerTitle, fragment.trialTimerSubtitle)
						.filter(new TypeCheckPredicate(5))
						.forEach(new DispatchConsumer(8, scheme));
				// The latency suffix color in the status line depends on the scheme, so the status
				// text is rebuilt after the views are recolored.
				fragment.updateStatusText();
			}
		}
	};

	public Duration lastTrackPosition = Duration.ZERO;

	/**
	 * Fragment-wide cancellation, fired once in onDestroy and never reset. Command results, the
	 * debounced volume path, paused-state handling and scheduleUpdates check it, so a destroyed
	 * instance stays inert.
	 */
	public final CancellationSignal cancellation = new CancellationSignal();

	/**
	 * Main-looper handler shared by all delayed and periodic work. Because each Message.what is an
	 * UpdateType ordinal, removeMessages can cancel one kind of work without touching the others.
	 * Each ResultReceiver created in this class is given this handler, so command results are
	 * delivered on the main thread.
	 */
	public final Handler handler = new Handler(Looper.getMainLooper(), new ActivityMessageHandler(1, this));

	/**
	 * For canceling the painting of the cover art.
	 */
	public CancellationSignal artCancellation = new CancellationSignal();

	/**
	 * Strips every character listed in RaopServer.ignoredSdpChars from the server name as it is
	 * typed or pasted.
	 */
	public final TextWatcher serverNameWatcher = new TextWatcher() {
		@Override
		public void afterTextChanged(Editable s) {
			for (Character c : RaopServer.ignoredSdpChars) {
				int i;
				// The character is searched for again after each removal, so repeated occurrences
				// are all removed. Editing the Editable inside afterTextChanged makes the
				// framework call this watcher again recursively; that is harmless, because a pass
				// over text with no ignored characters changes nothing.
				do {
					i = s.toString().indexOf(c.charValue());
					if (i != -1) {
						s.replace(i, i + 1, "");
					}
				} while (i != -1);
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {}
	};

	public final SliderChangeListener volumeChangeListener = new SliderChangeListener(this, 0);
	public final Slider.OnSliderTouchListener volumeListener = new Slider.OnSliderTouchListener() {
		@Override
		public final void onStartTrackingTouch(Slider slider) {
			if (!volumeTracking) {
				volumeTracking = true;
			}
		}

		@Override
		public final void onStopTrackingTouch(Slider slider) {
			if (volumeTracking) {
				volumeTracking = false;
			}
			// A pending debounced volume change is sent right away
			if (handler.hasMessages(UpdateType.SET_VOLUME.ordinal())) {
				handler.obtainMessage(UpdateType.SET_VOLUME.ordinal(), (int) slider.getValue(), 0)
						.sendToTarget();
			} else {
				// With no volume change pending, the controls are refreshed from the session right
				// away, because updateVolumeControls ignored every session update while tracking
				// was on.
				updateVolumeControls();
			}
		}
	};

	public final Slider.OnSliderTouchListener positionListener = new Slider.OnSliderTouchListener() {
		@Override
		public final void onStartTrackingTouch(Slider slider) {
			if (!positionTracking) {
				positionTracking = true;
			}
		}

		@Override
		public final void onStopTrackingTouch(Slider slider) {
			if (positionTracking) {
				positionTracking = false;
			}
			// The transport controls are handed to a MainFragmentConsumer2 only when the session
			// advertises ACTION_SEEK_TO and the controls object is non-null.
			MediaControllerCompat mediaController = getMediaController();
			if (PlaybackUtils.hasFeature(mediaController, PlaybackStateCompat.ACTION_SEEK_TO)) {
				Optional.ofNullable(mediaController.getTransportControls())
						.ifPresent(new MainFragmentConsumer2(MainFragment.this, 4));
			}
		}
	};

	public final ActivityResultLauncher createFileLauncher;
	public final ActivityResultLauncher shareTextLauncher;
	public final OnBackPressedCallback backPressedCallback;

	/**
	 * The activity-result launchers are registered in the constructor because AndroidX allows
	 * registerForActivityResult only before the fragment reaches the created state. Both use
	 * CreateDocumentContract: the first delivers its result to an AudioPickCallback, the second to
	 * a ResourceAction.
	 */
	public MainFragment() {
		CreateDocumentContract contract = new CreateDocumentContract();
		createFileLauncher = registerForActivityResult(contract, new AudioPickCallback(this));
		CreateDocumentContract contract1 = new CreateDocumentContract();
		shareTextLauncher = registerForActivityResult(contract1, new ResourceAction(0, this));
		// Starts disabled, so the back button is intercepted only once something enables this
		// callback. When it runs, it passes the server name input, if one is bound, to a
		// dispatched action.
		backPressedCallback = new OnBackPressedCallback(false) {
			@Override
			public final void handleOnBackPressed() {
				OptionalHelper.dispatchAction(9, Optional.ofNullable(serverNameInput));
			}
		};
	}

	/**
	 * Maps the tapped button to the matching custom action name and sends it only when the session
	 * lists that custom action. Any view other than the two volume buttons is a programming error
	 * and throws IllegalArgumentException.
	 */
	public static void onVolumeButtonClick(MainFragment fragment, View view) {
		MediaControllerCompat mediaController = fragment.getMediaController();
		String kind;
		if (view == fragment.volumeDownButton) {
			kind = Keys.ACTION_VOLUME_DOWN;
		} else {
			if (view != fragment.volumeUpButton) {
				throw new IllegalArgumentException();
			}
			kind = Keys.ACTION_VOLUME_UP;
		}
		if (PlaybackUtils.hasCustomAction(mediaController, kind)) {
			Optional.of(mediaController)
					.map(new SwitchFunction(14))
					.ifPresent(new NameConsumer(kind, 2));
		}
	}

	public static String getMetadataTitle(MediaMetadataCompat metadata) {
		return (String) Optional.of(metadata)
				.filter(new ValuePredicate(13))
				.map(new MediaFunctions(9))
				.orElse(null);
	}

	/**
	 * Re-sends a periodic message, using <code>arg1</code> as the period in milliseconds.
	 */
	public static void rescheduleMessage(Message msg) {
		// The period comes from arg1, set when the message was first scheduled. A zero or negative
		// period ends the chain, so a message sent with arg1 of 0 runs once. With arg1 of 500, the
		// same what is posted again 500 ms later carrying 500 again, so the next run repeats too.
		final Duration delay = Duration.ofMillis(msg.arg1);
		if (!delay.isZero() && !delay.isNegative()) {
			Handler handler = msg.getTarget();
			handler.sendMessageDelayed(handler.obtainMessage(msg.what, (int) delay.toMillis(), 0), delay.toMillis());
		}
	}

	/**
	 * Only user-driven slider changes are sent, and none after onDestroy. The float value is cut
	 * to an int, so 37.8 is sent as 37.
	 */
	public static void postVolume(MainFragment fragment, float value, boolean fromUser) {
		if (fromUser) {
			if (!fragment.cancellation.isCanceled()) {
				// Debounce volume changes while the slider is dragged
				Handler h = fragment.handler;
				// Removing the queued SET_VOLUME before posting a new one means only the last
				// value of a drag survives. With a configured delay of 100 ms, values at 0, 40 and
				// 80 ms yield a single send of the 80 ms value at 180 ms, unless
				// onStopTrackingTouch flushes it earlier.
				h.removeMessages(UpdateType.SET_VOLUME.ordinal());
				h.sendMessageDelayed(h.obtainMessage(UpdateType.SET_VOLUME.ordinal(), (int) value, 0),
						Config.getDuration(ConfigKey.MAIN_VOLUME_DEBOUNCE_DELAY).toMillis());
			}
		}
	}

	/**
	 * Decodes a bitmap resource scaled down toward size and appends it as a new layer with the
	 * given id, size, gravity and insets. It returns the new layer index, or -1 when decoding
	 * fails. The first decode reads only the bounds, so the sample size can be chosen without
	 * allocating pixels.
	 */
	public final int addBitmapLayer(LayerDrawable drawable, int layerId, int resId, Size size, int gravity, Insets insets) {
		Resources resources = getResources();
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeResource(resources, resId, options);
		// The sample size doubles while the half-dimensions divided by it still reach both target
		// sides. For a 1000x800 image and a 200x200 target, the halves are 500 and 400. At size 2
		// they give 250 and 200, both large enough, so the size doubles. At size 4 they give 125
		// and 100, which are too small. So 4 is used and the bitmap decodes at 250x200. Images no
		// larger than the target keep size 1.
		options.inSampleSize = 1;
		if (options.outHeight > size.getHeight() || options.outWidth > size.getWidth()) {
			int halfHeight = options.outHeight / 2;
			int halfWidth = options.outWidth / 2;
			while (halfHeight / options.inSampleSize >= size.getHeight() && halfWidth / options.inSampleSize >= size.getWidth()) {
				options.inSampleSize *= 2;
			}
		}
		options.inJustDecodeBounds = false;
		Bitmap bitmap = BitmapFactory.decodeResource(resources, resId, options);
		if (bitmap == null) {
			return -1;
		}
		// The layer is forced to the requested size whatever the decoded pixel size, so a sample
		// size that leaves the bitmap larger than needed costs memory but does not change layout.
		int index = drawable.addLayer(new BitmapDrawable(resources, bitmap));
		drawable.setId(index, layerId);
		drawable.setLayerWidth(index, size.getWidth());
		drawable.setLayerHeight(index, size.getHeight());
		drawable.setLayerGravity(index, gravity);
		drawable.setLayerInset(index, insets.left, insets.top, insets.right, insets.bottom);
		return index;
	}

	/**
	 * Adds the layer only when no layer with layerId exists yet, so repeated calls do not stack
	 * copies. Out-of-memory and illegal-argument failures are logged to Crashlytics with the
	 * resource id and then swallowed, leaving the drawable without that layer.
	 */
	public final void addBitmapLayerIfAbsent(LayerDrawable drawable, int layerId, int resId, Size size, int gravity, Insets insets) {
		if (drawable.findIndexByLayerId(layerId) >= 0) {
			return;
		}
		try {
			addBitmapLayer(drawable, layerId, resId, size, gravity, insets);
		} catch (OutOfMemoryError | IllegalArgumentException e) {
			// Log the resource to the crash reporter, then record the error
			FirebaseCrashlytics reporter = FirebaseCrashlytics.getInstance();
			String message = "Resource ID: " + resId;
			reporter.log(message);
			reporter.recordException(e);
		}
	}

	/**
	 * Starts saving a transcode. It goes on only when the session explicitly reports the
	 * transcoder as inactive (an absent flag also stops it), when a value can be read from the
	 * controller, and when a context exists. The preset string comes from the stored preference
	 * when the flag read from the controller extras is true, otherwise from the preference
	 * default, and is then turned into a FormatSpec.
	 */
	public final void createTranscodeRequest() {
		MediaControllerCompat mediaController = getMediaController();
		Boolean no = Boolean.FALSE;
		if (!Objects.equals(no, isTranscoderActive().orElse(null))) {
			return;
		}
		if (Optional.ofNullable(mediaController).map(new IndexedFunction(21)).isEmpty()) {
			return;
		}
		Context context = getContext();
		if (context == null) {
			return;
		}
		Optional optional = Optional.ofNullable(mediaController.getExtras()).flatMap(new SwitchFunction2(28));
		PreferenceStore store = PreferenceStore.fromContext(context);
		PreferenceStore.PreferenceKey key = PreferenceStore.PreferenceKey.RAOP_SERVER_TRANSCODER_PRESET;
		SettingsPreferenceFragment.FormatSpec spec = (SettingsPreferenceFragment.FormatSpec) (((Boolean) optional.orElse(no))
				.booleanValue() ? store.findString(key, context) : PreferenceStore.getDefaultValue(key, context))
				.map(new IndexedFunction(22)).orElse(null);
		if (spec == null) {
			return;
		}
		String name = getTrackUrl();
		String mimeType;
		// The spec's trackId picks the container: -1 gives FLAC and 0 gives MP4 audio; any other
		// value throws IllegalArgumentException. The create-document launcher then receives the
		// value of getTrackUrl paired with that MIME type.
		if (spec.trackId != -1) {
			if (spec.trackId != 0) {
				throw new IllegalArgumentException();
			}
			mimeType = "audio/mp4";
		} else {
			mimeType = "audio/flac";
		}
		createFileLauncher.launch(Pair.create(name, mimeType));
	}

	public final String getArtUri() {
		return (String) Optional.ofNullable(getMediaController())
				.map(new MediaFunctions(3))
				.map(new FragmentMetadataFunction(this, 0))
				.orElse(null);
	}

	/**
	 * Returns the on-screen rectangle of the disconnected scene's shadow image, or null when
	 * either the shadow or the scene is gone. The drawing rect is moved into the scene root's
	 * coordinates, then offset by the root's screen location and by both views' translations.
	 * Finally it is shifted up by half its height, so a 100-pixel-tall shadow whose top is at
	 * screen y 900 yields a rect starting at y 850.
	 */
	public final Rect getArtBounds() {
		View shadow = this.shadowView;
		if (shadow != null) {
			Scene scene = disconnectedScene;
			if (scene != null) {
				ViewGroup sceneParent = scene.getSceneRoot();
				int[] location = new int[2];
				sceneParent.getLocationOnScreen(location);
				Rect rect = new Rect();
				shadow.getDrawingRect(rect);
				sceneParent.offsetDescendantRectToMyCoords(shadow, rect);
				int x = Math.round(shadow.getTranslationX()) + location[0];
				int dx = Math.round(sceneParent.getTranslationX()) + x;
				int y = Math.round(shadow.getTranslationY()) + location[1];
				rect.offset(dx, Math.round(sceneParent.getTranslationY()) + y);
				rect.offset(0, -rect.height() / 2);
				return rect;
			}
		}
		return null;
	}

	public final String getTrackUrl() {
		return (String) OptionalHelper.trace(21, Optional.ofNullable(getMediaController()).map(new MediaFunctions(29)))
				.orElseGet(new FragmentSupplier(this, 0));
	}

	/**
	 * The server name is editable whenever playback is inactive. While playback is active, it is
	 * editable only if the state is not seekable and the Long read from the controller is 0 or
	 * missing; otherwise updateServerName disables the field.
	 */
	public final boolean isServerEditable() {
		MediaControllerCompat mediaController = getMediaController();
		PlaybackStateCompat state = (PlaybackStateCompat) Optional.ofNullable(mediaController)
				.map(MediaControllerCompat::getPlaybackState)
				.orElse(null);
		if (!PlaybackUtils.isActive(state)) {
			return true;
		}
		return !PlaybackUtils.isSeekable(state)
				&& 0L == ((Long) OptionalHelper.trace(20, Optional.of(mediaController).map(new MediaFunctions(28)))
				.orElse(Long.valueOf(0L))).longValue();
	}

	public final void sendShowControls() {
		MediaControllerCompat mediaController = getMediaController();
		if (!PlaybackUtils.hasCustomAction(mediaController, Keys.ACTION_CLOSE_ALL_CLIENTS)) {
			return;
		}
		Optional.of(mediaController).map(new IndexedFunction(29)).ifPresent(new ActionConsumer(5));
	}

	/**
	 * When the server name field yields true through the extractor, the main action finishes the
	 * edit by sending IME_ACTION_DONE to it and does nothing else. Otherwise it asks the session
	 * to prepare, but only if ACTION_PREPARE is offered and playback is not already active.
	 */
	public final void onMainActionClick() {
		if ((Boolean) Optional.ofNullable(serverNameInput).map(new ValueExtractorFunction(9)).orElse(Boolean.FALSE)) {
			serverNameInput.onEditorAction(EditorInfo.IME_ACTION_DONE);
			return;
		}
		MediaControllerCompat mediaController = getMediaController();
		if (!PlaybackUtils.hasFeature(mediaController, PlaybackStateCompat.ACTION_PREPARE)) {
			return;
		}
		if (PlaybackUtils.isActive(mediaController.getPlaybackState())) {
			return;
		}
		Optional.ofNullable(mediaController.getTransportControls()).ifPresent(new ActionConsumer(9));
	}

	/**
	 * The host activity must implement ToolbarHost, or the cast throws ClassCastException. The
	 * reference is cleared in onDetach.
	 */
	@Override
	public final void onAttach(Context context) {
		super.onAttach(context);
		toolbarHost = (ToolbarHost) getActivity();
	}

	/**
	 * Binds the views of the scene with the given layout id and attaches their listeners. The id
	 * must be one of the two scene layouts, or IllegalStateException is thrown. currentLayoutId is
	 * assigned first, so it names the new scene even if a view lookup below throws.
	 */
	public final void setScene(Scene scene, int sceneId) {
		currentLayoutId = sceneId;
		ViewGroup view = scene.getSceneRoot();
		Context c = requireContext();
		if (sceneId == R.layout.scene_main_disconnected) {
			serverNameLayout = (TextInputLayout) ViewCompat.requireViewById(view, R.id.text_input_layout);
			serverNameInput = (TextInputEditText2) ViewCompat.requireViewById(view, R.id.server_name);
			speakerView = (AppCompatImageView) ViewCompat.requireViewById(view, R.id.speaker);
			shadowView = (ImageView) ViewCompat.requireViewById(view, R.id.shadow);
			serverNameInput.setOnFocusChangeListener(new FocusChangeHandler(0, this));
			serverNameInput.setOnEditorActionListener(new EditorActionListener(this));
			serverNameInput.addTextChangedListener(serverNameWatcher);
			// The hint is the device name from the browser service, so an empty field still shows
			// a name.
			serverNameInput.setHint(RaopMediaBrowserService.getDeviceName(c));
			OptionalHelper.trace(18, Optional.of(speakerView))
					.filter(LayerDrawable.class::isInstance)
					.map(LayerDrawable.class::cast)
					.ifPresent(new MainFragmentConsumer(this, 3));
			speakerView.setOnClickListener(new FragmentClickListener(this, 5));
		} else {
			if (sceneId != R.layout.scene_main_actionable) {
				throw new IllegalStateException();
			}
			closeButton = (MaterialButton) ViewCompat.requireViewById(view, R.id.close);
			artCard = (MaterialCardView) ViewCompat.requireViewById(view, R.id.art_card);
			artView = (AppCompatImageView) ViewCompat.requireViewById(view, R.id.art);
			trialTimerLayout = (LinearLayoutCompat) ViewCompat.requireViewById(view, R.id.trial_timer);
			trialTimerTitle = (MaterialTextView) ViewCompat.requireViewById(trialTimerLayout, R.id.trial_timer_title);
			trialTimerSubtitle = (MaterialTextView) ViewCompat.requireViewById(trialTimerLayout, R.id.trial_timer_subtitle);
			positionView = (TextView) ViewCompat.requireViewById(view, R.id.position);
			positionSlider = (Slider) ViewCompat.requireViewById(view, R.id.position_slider);
			durationView = (TextView) ViewCompat.requireViewById(view, R.id.duration);
			titleView = (TextView) ViewCompat.requireViewById(view, R.id.title);
			artistAlbumView = (TextView) ViewCompat.requireViewById(view, R.id.artist_album);
			rewindButton = (MaterialButton) ViewCompat.requireViewById(view, R.id.rewind);
			playPauseButton = (MaterialButton) ViewCompat.requireViewById(view, R.id.play_pause);
			fastForwardButton = (MaterialButton) ViewCompat.requireViewById(view, R.id.fast_forward);
			volumeDownButton = (MaterialButton) ViewCompat.requireViewById(view, R.id.volume_down);
			volumeSlider = (Slider) ViewCompat.requireViewById(view, R.id.volume_slider);
			volumeUpButton = (MaterialButton) ViewCompat.requireViewById(view, R.id.volume_up);
			volumeSliderHelper = SliderTints.captureTints(volumeSlider);
			// The position views are new, so they must be drawn on the next update.
			lastPositionUpdateTime = Duration.ZERO;
			trialTimerLayout.setOnClickListener(new FragmentActionClickListener(this, 4));

			// The card color and art tint are captured from the freshly bound views so that
			// updateArt can restore them when the art goes away.
			defaultCardColor = artCard.getCardBackgroundColor();
			defaultArtTint = artView.getImageTintList();
			closeButton.setOnClickListener(new FragmentClickListener(this, 6));
			TooltipCompat.setTooltipText(closeButton, getText(R.string.tooltip_close));
			Stream.of(titleView, artistAlbumView).forEach(new ActionConsumer(7));
			artCard.setOnCreateContextMenuListener(this);
			positionSlider.addOnSliderTouchListener(positionListener);
			positionSlider.setLabelFormatter(new ElapsedTimeFormatter());
			volumeSlider.addOnChangeListener(volumeChangeListener);
			volumeSlider.addOnSliderTouchListener(volumeListener);
			volumeSlider.setLabelFormatter(new AudioPickCallback(this));
			volumeDownButton.setOnClickListener(new FragmentActionClickListener(this, 2));
			volumeUpButton.setOnClickListener(new FragmentClickListener(this, 3));
			durationView.setOnClickListener(new FragmentActionClickListener(this, 3));
			playPauseButton.setOnClickListener(new FragmentClickListener(this, 4));
			// Tooltip string ids for rewind and fast forward are resolved into ViewTextPair
			// values, then applied one by one.
			List<ViewTextPair> tooltips = (List<ViewTextPair>) Stream.of(
					Pair.create(rewindButton, Integer.valueOf(R.string.tooltip_rewind)),
					Pair.create(fastForwardButton, Integer.valueOf(R.string.tooltip_fast_forward)))
					.filter(new TypeCheckPredicate(2))
					.map(new FragmentMetadataFunction(this, 1))
					.collect(Collectors.toList());
			for (ViewTextPair p : tooltips) {
				TooltipCompat.setTooltipText(p.view, p.text);
			}

			// Levels follow PlayPauseIcon
			List<Drawable> drawables = (List<Drawable>) IntStream.of(R.drawable.baseline_play_arrow_24,
					R.drawable.baseline_pause_24,
					R.drawable.animated_play_pause_24,
					R.drawable.animated_pause_play_24)
					.mapToObj(new IndexedMapper(1, c))
					.collect(Collectors.toList());
			MaterialButton target = playPauseButton;
			// addLevel(0, index, a) gives drawable n the level range 0..n. LevelListDrawable shows
			// the first entry whose range contains the level. So level 0 matches entry 0, and
			// level 1 skips entry 0 (0..0) to match entry 1 (0..1). In general level n shows
			// drawable n, which lines up with the PlayPauseIcon values 0 to 3.
			LevelListDrawable d = new LevelListDrawable();
			int index = 0;
			for (Drawable a : drawables) {
				// A drawable that fails to load throws here, instead of leaving a gap that would
				// shift every later level.
				Objects.requireNonNull(a);
				d.addLevel(0, index, a);
				index++;
			}
			target.setIcon(d);

			Stream.of(rewindButton, fastForwardButton).forEach(new MainFragmentConsumer2(this, 3));
		}
	}

	/**
	 * Handles items from the art and status-bar context menus. The share item calls reload, which
	 * asks the session for the art URI before sharing. server_off sends the close-server custom
	 * action only when the session lists it. Unknown ids return false so other handlers can take
	 * them, and every handled id returns true.
	 */
	@Override
	public final boolean onContextItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id == R.id.save) {
			Optional.ofNullable(getMediaController())
					.map(new SwitchFunction2(29))
					.ifPresent(new MainFragmentConsumer2(this, 0));
		} else if (id == R.id.share) {
			reload();
		} else if (id == R.id.adjust_user_latency) {
			requestUserLatency();
		} else if (id == R.id.close) {
			Optional.ofNullable(closeButton).ifPresent(new MainFragmentConsumer2(this, 1));
		} else {
			if (id != R.id.server_off) {
				return false;
			}
			MediaControllerCompat mediaController = getMediaController();
			final String kind = Keys.ACTION_CLOSE_SERVER;
			if (PlaybackUtils.hasCustomAction(mediaController, kind)) {
				Optional.of(mediaController)
						.map(new MediaFunctions(0))
						.ifPresent(new NameConsumer(kind, 0));
			}
		}
		return true;
	}

	/**
	 * Undoes setScene for the scene being left. Listeners are removed and view fields set to null,
	 * so update methods skip the views of a detached scene. For the actionable scene it also stops
	 * the periodic position and trial-timer messages and cancels palette generation. An unknown id
	 * throws IllegalStateException.
	 */
	@SuppressLint("ClickableViewAccessibility")
	public final void releaseSceneViews(int sceneId) {
		if (sceneId == R.layout.scene_main_disconnected) {
			if (serverNameInput != null) {
				serverNameInput.setOnEditorActionListener(null);
				serverNameInput.setOnFocusChangeListener(null);
				serverNameInput.removeTextChangedListener(serverNameWatcher);
				serverNameInput = null;
			}
			serverNameLayout = null;
			if (speakerView != null) {
				speakerView.setOnClickListener(null);
				speakerView = null;
			}
			shadowView = null;
		} else {
			if (sceneId != R.layout.scene_main_actionable) {
				throw new IllegalStateException();
			}
			Stream.of(UpdateType.PERIODIC_UPDATE_POSITION_SLIDER, UpdateType.PERIODIC_UPDATE_TRIAL_TIMER_TEXT_VIEW)
					.mapToInt(UpdateType::ordinal)
					.forEach(handler::removeMessages);
			artCancellation.cancel();
			if (closeButton != null) {
				closeButton.setOnClickListener(null);
				closeButton = null;
			}
			if (artCard != null) {
				artCard.setOnCreateContextMenuListener(null);
				artCard = null;
			}
			defaultCardColor = null;
			defaultArtTint = null;
			artView = null;
			trialTimerLayout = null;
			trialTimerSubtitle = null;
			trialTimerTitle = null;
			titleView = null;
			artistAlbumView = null;
			positionView = null;
			if (durationView != null) {
				durationView.setOnClickListener(null);
				durationView = null;
			}
			if (positionSlider != null) {
				positionSlider.removeOnSliderTouchListener(positionListener);
				positionSlider.setLabelFormatter(null);
				positionSlider = null;
			}
			if (rewindButton != null) {
				rewindButton.setOnTouchListener(null);
				rewindButton = null;
			}
			if (playPauseButton != null) {
				playPauseButton.setOnClickListener(null);
				playPauseButton = null;
			}
			if (fastForwardButton != null) {
				fastForwardButton.setOnTouchListener(null);
				fastForwardButton = null;
			}
			if (volumeSlider != null) {
				volumeSlider.removeOnChangeListener(volumeChangeListener);
				volumeSlider.removeOnSliderTouchListener(volumeListener);
				volumeSlider.setLabelFormatter(null);
				volumeSlider = null;
			}
			if (volumeDownButton != null) {
				volumeDownButton.setOnClickListener(null);
				volumeDownButton = null;
			}
			if (volumeUpButton != null) {
				volumeUpButton.setOnClickListener(null);
				volumeUpButton = null;
			}
		}
	}

	/**
	 * Restores the last drawn position timestamp (defaulting to zero, which forces a redraw) and
	 * the transcoder release start time. It then loads preferences through the activity and
	 * registers the back callback with this fragment as lifecycle owner, so the callback is
	 * removed when the fragment is destroyed.
	 */
	@Override
	@SuppressLint("ResourceType")
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null) {
			this.lastPositionUpdateTime = Optional.ofNullable((Duration) savedInstanceState.getSerializable(EXTRA_LAST_POSITION_UPDATE_TIME))
					.orElse(Duration.ZERO);
			this.transcoderReleasingStart = (Instant) savedInstanceState.getSerializable(EXTRA_TRANSCODER_RELEASING_START_TIME);
		}
		this.preferences = (SharedPreferences) Optional.ofNullable(getActivity())
				.map(new FragmentMapper(this, 0))
				.orElse(null);
		ComponentActivity activity = requireActivity();
		activity.getOnBackPressedDispatcher().addCallback(this, backPressedCallback);
		setHasOptionsMenu(true);
	}

	/**
	 * Re-reads locale-dependent formatting; it runs from onViewCreated and on a locale change. A
	 * new minus sign clears lastPositionUpdateTime and redraws the position views, so the
	 * remaining-time prefix follows the locale. The volume percent format and the latency format
	 * are rebuilt on each call, with fraction digit limits read from Config.
	 */
	public final void updateNumberFormats() {
		char minus = new DecimalFormatSymbols().getMinusSign();
		if (minus != minusSign) {
			minusSign = minus;
			lastPositionUpdateTime = Duration.ZERO;
			updatePositionViews();
		}
		AudioCapabilities remoteConfig = AudioCapabilities.getInstance();

		// Percent format for the volume slider
		NumberFormat format = NumberFormat.getPercentInstance();
		percentFormat = format;
		format.setMaximumFractionDigits((int) Config.getNumber(ConfigKey.VOLUME_NUMBER_FORMAT_MAXIMUM_FRACTIONAL_DIGITS,
				remoteConfig));

		DecimalFormat latencyFormat = new DecimalFormat("+#,##0.00;-#");
		this.latencyFormat = latencyFormat;
		latencyFormat.setMinimumFractionDigits(0);
		latencyFormat.setMaximumFractionDigits((int) Config.getNumber(ConfigKey.SYNC_DECIMAL_FORMAT_MAXIMUM_FRACTIONAL_DIGITS,
				remoteConfig));
	}

	@Override
	public final void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		MenuCompat.setGroupDividerEnabled(menu, true);
		inflater.inflate(R.menu.fragment_main, menu);
	}

	/**
	 * Opens the user latency dialog after asking the session for its minimum latency. The starting
	 * value is the stored latency in seconds, or 1.0 when none is stored, converted to
	 * nanoseconds; for example, 0.25 s becomes 250,000,000 ns.
	 */
	public final void requestUserLatency() {
		final MediaControllerCompat mediaController = getMediaController();
		if (mediaController == null) {
			return;
		}
		final Bundle extras = (Bundle) Optional.ofNullable(mediaController.getPlaybackState())
				.map(new MediaFunctions(2))
				.orElse(null);
		final Duration initialLatency = Duration.ofNanos((long) ((Float) PreferenceStore.fromContext(requireContext())
				.findFloat(PreferenceStore.PreferenceKey.USER_LATENCY_SECONDS).orElse(1.0F)
				* TimeUnit.SECONDS.toNanos(1L)));
		mediaController.sendCommand(Keys.COMMAND_GET_MINIMUM_USER_LATENCY_SECONDS, null, new ResultReceiver(handler) {
			@Override
			public final void onReceiveResult(int resultCode, Bundle result) {
				// The answer can arrive after the fragment was destroyed or detached, or after the
				// controller went away, so each of these is checked before the dialog is shown.
				if (!cancellation.isCanceled() && getContext() != null && result != null && getMediaController() != null) {
					DialogHostFragment.showDialogOnce(getChildFragmentManager(), new CallableTask(result, 0, initialLatency));
				}
			}
		});
	}

	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_main, container, false);
	}

	/**
	 * Returns the muxed byte count from the extras reached through the controller. It is empty
	 * when there is no controller, no extras or no such key. A stored 0 yields Optional.of(0),
	 * which updateTranscoderBar treats differently from empty.
	 */
	public final Optional<Long> getTrialTimer() {
		BaseBundle extras = (Bundle) Optional.ofNullable(getMediaController())
				.map(new SwitchFunction(12))
				.map(new ValueExtractorFunction(6))
				.orElse(null);
		if (extras == null) {
			return Optional.empty();
		}
		String key = Keys.EXTRA_BYTES_MUXED_COUNT_KEY;
		return extras.containsKey(key) ? Optional.of(Long.valueOf(extras.getLong(key))) : Optional.empty();
	}

	/**
	 * Cancelling here turns every later command result and playback callback into a no-op and
	 * stops scheduleUpdates from posting new periodic messages.
	 */
	@Override
	public final void onDestroy() {
		super.onDestroy();
		cancellation.cancel();
		preferences = null;
	}

	/**
	 * Gives a three-way answer: empty when there is no controller or no extras, otherwise the
	 * optional transcoding flag from the extras. createTranscodeRequest needs an explicit false,
	 * releaseTranscode needs an explicit true, and updateTranscoderBar treats empty as inactive.
	 */
	public final Optional<Boolean> isTranscoderActive() {
		Bundle extras = (Bundle) OptionalHelper.trace(8, Optional.ofNullable(getMediaController()))
				.map(new MediaFunctions(16))
				.orElse(null);
		if (extras == null) {
			return Optional.empty();
		}
		return BundleUtils.optBoolean(extras, Keys.EXTRA_TRANSCODING_KEY);
	}

	/**
	 * Releases the views that stay across scenes, which were bound in onViewCreated. Click,
	 * context-menu and insets listeners are removed, and the transcoder animator is cancelled
	 * before its reference is dropped.
	 */
	@Override
	@SuppressLint("ClickableViewAccessibility")
	public final void onDestroyView() {
		super.onDestroyView();
		Stream.of(transcoderReleaseButton, changePresetButton)
				.filter(new ValuePredicate(9))
				.forEach(new ActionConsumer(4));
		changePresetButton = null;
		transcoderStatusView = null;
		transcoderReleaseButton = null;
		transcoderBar = null;
		if (effectsButton != null) {
			effectsButton.setOnCreateContextMenuListener(null);
			effectsButton.setOnClickListener(null);
			effectsButton = null;
		}
		if (transcoderAnimator != null) {
			Animator a2 = transcoderAnimator;
			if (a2 != null) {
				a2.cancel();
			}
			transcoderAnimator = null;
		}
		generalStatusView = null;
		transcoderPausedAnimator = null;
		transcoderPlayingAnimator = null;
		if (metadataButton != null) {
			metadataButton.setOnClickListener(null);
			metadataButton = null;
		}
		if (statusBarLayout != null) {
			ViewCompat.setOnApplyWindowInsetsListener(statusBarLayout, null);
			statusBarLayout.setOnCreateContextMenuListener(null);
			statusBarLayout = null;
		}
		if (sceneRoot != null) {
			ViewCompat.setOnApplyWindowInsetsListener(sceneRoot, null);
			sceneRoot.setOnCreateContextMenuListener(null);
			sceneRoot = null;
		}
		rootLayout = null;
	}

	/**
	 * The controller of the host, or null while detached (the base class names it getController).
	 */
	public final MediaControllerCompat getMediaController() {
		return getController();
	}

	/**
	 * Asks the session to release the transcoder only when it reports the transcoder as active; an
	 * unknown state does nothing.
	 */
	public final void releaseTranscode() {
		if (!Objects.equals(Boolean.TRUE, isTranscoderActive().orElse(null))) {
			return;
		}
		OptionalHelper.dispatchAction(4, Optional.ofNullable(getMediaController()));
	}

	@Override
	public final void onDetach() {
		super.onDetach();
		toolbarHost = null;
	}

	/**
	 * The card is activated while playing or buffering and enabled only while seekable. With no
	 * playback state the number is taken as 0, which is neither playing nor buffering. That number
	 * is also handed to the art rotation consumer.
	 */
	public final void updateArtCardState() {
		if (artCard == null) {
			return;
		}
		PlaybackStateCompat state = (PlaybackStateCompat) Optional.ofNullable(getMediaController())
				.map(MediaControllerCompat::getPlaybackState)
				.orElse(null);
		int stateNumeric = (Integer) Optional.ofNullable(state).map(PlaybackStateCompat::getState).orElse(0);
		boolean playing = stateNumeric == PlaybackStateCompat.STATE_PLAYING
				|| stateNumeric == PlaybackStateCompat.STATE_BUFFERING;
		boolean seekable = PlaybackUtils.isSeekable(state);
		artCard.setActivated(playing);
		artCard.setEnabled(seekable);
		OptionalHelper.trace(2, Optional.ofNullable(getContext())).ifPresent(new ArtRotationConsumer(this, stateNumeric));
	}

	/**
	 * Shows the session's art bitmap or the placeholder. With no art, the default tint and card
	 * color captured in setScene come back and the toolbar host's artwork and palette are cleared.
	 * With art, any palette generation for earlier art is cancelled, and a fresh signal is created
	 * and handed to the new palette callback.
	 */
	public final void updateArt() {
		if (artView == null || artCard == null) {
			return;
		}
		Bitmap art = (Bitmap) Optional.ofNullable(getMediaController())
				.map(new MediaFunctions(7))
				.map(new IndexedFunction(28))
				.orElse(null);
		if (art == null) {
			artView.setImageResource(R.drawable.main_art_undefined_24);
			artView.setImageTintList(defaultArtTint);
			artCard.setCardBackgroundColor(defaultCardColor);
			ToolbarHost host = toolbarHost;
			if (host != null) {
				host.setArtwork(null, true);
				host.setPalette(null);
			}
		} else {
			artView.setImageBitmap(art);
			artView.setImageTintList(null);
			artCard.setCardBackgroundColor(Color.BLACK);
			artCancellation.cancel();
			CancellationSignal c = artCancellation = new CancellationSignal();
			// Without a toolbar host there is nothing to color, so no palette is generated.
			if (toolbarHost == null) {
				return;
			}
			// Generate the palette in the background
			CancellableCallback consumer = new CancellableCallback(this, c);
			Palette.from(art).generate(consumer);
		}
	}

	/**
	 * Handles the options menu. Every branch returns true except an unknown id, including share
	 * when no text is available.
	 */
	@Override
	public final boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id == R.id.close) {
			Optional.ofNullable(closeButton).ifPresent(new MainFragmentConsumer2(this, 1));
		} else if (id == R.id.edit_server_name) {
			TextInputEditText2 f = serverNameInput;
			if (f != null) {
				boolean focused;
				// Focus can be refused. Only when it is granted is the widget marked as having
				// pending focus and the whole name selected, so that typing replaces it.
				if (!f.requestFocus()) {
					focused = false;
				} else {
					f.pendingFocus = true;
					f.notifyFocusChanged();
					focused = true;
				}
				if (focused) {
					TextInputEditText2 f2 = serverNameInput;
					f2.setSelection(0, f2.length());
				}
			}
		} else if (id == R.id.adjust_user_latency) {
			requestUserLatency();
		} else if (id == R.id.create_transcode) {
			createTranscodeRequest();
		} else if (id == R.id.release_transcode) {
			releaseTranscode();
		} else {
			if (id != R.id.share) {
				return false;
			}
			// The share text is read from the controller and filtered; when it is missing, nothing
			// is shared.
			Context context = getActivity();
			if (context != null) {
				String shareText = (String) Optional.ofNullable(getMediaController())
						.map(new IndexedFunction(24))
						.map(new MediaFunctions(1))
						.filter(new ValuePredicate(10))
						.orElse(null);
				if (shareText != null) {
					// Same extras as ShareCompat.IntentBuilder
					Intent intent = new Intent().setAction("android.intent.action.SEND");
					intent.putExtra("androidx.core.app.EXTRA_CALLING_PACKAGE", context.getPackageName());
					intent.putExtra("android.support.v4.app.EXTRA_CALLING_PACKAGE", context.getPackageName());
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);

					Activity activity = null;
					// Unwraps ContextWrapper layers until an Activity is found, so the calling
					// activity can be recorded. A context not backed by an activity leaves those
					// two extras out.
					for (Context c = context; c instanceof ContextWrapper; c = ((ContextWrapper) c).getBaseContext()) {
						if (c instanceof Activity) {
							activity = (Activity) c;
							break;
						}
					}
					if (activity != null) {
						ComponentName calling = activity.getComponentName();
						intent.putExtra("androidx.core.app.EXTRA_CALLING_ACTIVITY", calling);
						intent.putExtra("android.support.v4.app.EXTRA_CALLING_ACTIVITY", calling);
					}

					CharSequence title = context.getText(R.string.title_chooser_share_track_text);
					intent.setType("text/plain");
					intent.putExtra("android.intent.extra.TEXT", (CharSequence) shareText);
					// The action is set again, and any stream extra and clip data are removed, so
					// the chooser receives a plain-text send only.
					intent.setAction("android.intent.action.SEND");
					intent.removeExtra("android.intent.extra.STREAM");
					intent.setClipData(null);
					startActivity(Intent.createChooser(intent, title));
					return true;
				}
			}
		}
		return true;
	}

	/**
	 * Enables the metadata button when either of two flags read from the metadata is true, and
	 * shows a flag from the controller as the effects button's checked state. The finally block
	 * makes the button non-checkable again even if setChecked throws, so taps do not toggle it.
	 */
	public final void updateMenuState() {
		MediaControllerCompat mediaController = getMediaController();
		if (metadataButton != null) {
			MediaMetadataCompat metadata = (MediaMetadataCompat) Optional.ofNullable(mediaController)
					.map(MediaControllerCompat::getMetadata)
					.orElse(null);
			Optional optional = Optional.ofNullable(metadata).map(new MediaFunctions(17));
			Boolean no = Boolean.FALSE;
			boolean first = (Boolean) optional.orElse(no);
			boolean second = (Boolean) Optional.ofNullable(metadata).map(new MediaPropertyFunction(10)).orElse(no);
			metadataButton.setEnabled(first || second);
		}
		if (effectsButton != null) {
			boolean checked = (Boolean) OptionalHelper.trace(11, Optional.ofNullable(mediaController).map(new MediaFunctions(18)))
					.orElse(Boolean.FALSE);
			// Checked state is only set programmatically
			effectsButton.setCheckable(true);
			try {
				effectsButton.setChecked(checked);
			} finally {
				effectsButton.setCheckable(false);
			}
		}
	}

	/**
	 * Shows at most one of the two scene menu groups, matching currentLayoutId; before any scene
	 * is set (id 0) both are hidden. Item states then follow the playback state and the transcoder
	 * flag.
	 */
	@Override
	public final void onPrepareOptionsMenu(Menu menu) {
		menu.setGroupVisible(R.id.group_fragment_scene_main_disconnected, currentLayoutId == R.layout.scene_main_disconnected);
		menu.setGroupVisible(R.id.group_fragment_scene_main_actionable, currentLayoutId == R.layout.scene_main_actionable);
		Optional.ofNullable(menu.findItem(R.id.edit_server_name)).ifPresent(new MainFragmentConsumer(this, 1));

		MediaControllerCompat controller = getMediaController();
		PlaybackStateCompat state = (PlaybackStateCompat) Optional.ofNullable(controller)
				.map(MediaControllerCompat::getPlaybackState)
				.orElse(null);
		Optional.ofNullable(menu.findItem(R.id.close)).ifPresent(new MenuStateConsumer(state, 0));

		Optional<Boolean> transcoderActive = isTranscoderActive();
		Optional.ofNullable(menu.findItem(R.id.create_transcode)).ifPresent(new VisibilityConsumer(transcoderActive, 0));
		Optional.ofNullable(menu.findItem(R.id.release_transcode)).ifPresent(new ActionConsumer2(2, transcoderActive));
		Optional.ofNullable(menu.findItem(R.id.share)).ifPresent(new PairConsumer(this, 0, controller));
	}

	/**
	 * Rebuilds the status line: an onboarding tap target the first time one applies, the state
	 * text, an optional colored user-latency suffix, click handling and the status icon. It
	 * returns at once when the status view is not bound.
	 */
	@SuppressLint("SwitchIntDef")
	public final void updateStatusText() {
		Context context = (Context) Optional.ofNullable(generalStatusView)
				.map(View::getContext)
				.orElse(null);
		if (context == null) {
			return;
		}
		MediaControllerCompat mediaController = getMediaController();
		PlaybackStateCompat state = (PlaybackStateCompat) Optional.ofNullable(mediaController)
				.map(MediaControllerCompat::getPlaybackState)
				.orElse(null);

		FragmentActivity o = getActivity();
		if (o != null) {
			// Each onboarding condition reads a value from preferences with TRUE as the fallback.
			// A missing preferences object therefore counts as already shown, and preferences.edit
			// is not reached while preferences is null.
			if (PlaybackUtils.isActive(state)
					&& statusBarLayout != null
					&& !(Boolean) Optional.ofNullable(preferences).map(new SwitchFunction(5)).orElse(Boolean.TRUE)) {
				// The flag is stored before the target is shown, so the tour does not come back
				// even if the view is torn down midway.
				preferences.edit().putBoolean(PREF_STATUS_BAR_TAP_TARGET_SHOWN, true).apply();
				ConstraintLayout target = statusBarLayout;
				CharSequence title = getText(R.string.tap_target_title_status_bar);
				CharSequence description = getText(R.string.tap_target_description_status_bar);
				TapTarget builder = TapTarget.forView(target, title, description);
				builder.targetRadius(90);
				builder.transparentTarget(true);
				View view2 = TapTargetView.showFor(o, builder, null);
				view2.setContentDescription(getText(R.string.content_description_tap_target_status_bar));
				view2.setFocusable(false);
				view2.setFocusableInTouchMode(false);
			} else if (PlaybackUtils.isPlaying(state)
					&& !(Boolean) OptionalHelper.trace(29, Optional.ofNullable(preferences)).orElse(Boolean.TRUE)) {
				preferences.edit().putBoolean(PREF_PLAYING_TAP_TARGET_SEQUENCE_SHOWN, true).apply();
				// Targets are collected in the order toolbar, metadata button, effects button.
				// continueOnCancel lets the sequence move on when one target is dismissed, and an
				// empty list starts nothing.
				ArrayList targets = new ArrayList<>(3);
				Optional.ofNullable(toolbarHost)
						.map(ToolbarHost::getToolbar)
						.ifPresent(new TapTargetCollector(this, targets, 0));
				Optional.ofNullable(metadataButton).ifPresent(new SwitchConsumer(this, 1, targets));
				Optional.ofNullable(effectsButton).ifPresent(new TapTargetCollector(this, targets, 1));
				if (!targets.isEmpty()) {
					// Start a tap target sequence over the collected targets
					TapTargetSequence sequence = new TapTargetSequence(o);
					sequence.targets(targets);
					sequence.continueOnCancel(true);
					sequence.considerOuterCircleCanceled(true);
					sequence.start();
				}
			}
		}

		Bundle extras = (Bundle) Optional.ofNullable(mediaController)
				.map(new SwitchFunction(7))
				.orElse(null);
		int stateNumeric = (Integer) Optional.ofNullable(state)
				.map(PlaybackStateCompat::getState)
				.orElse(PlaybackStateCompat.STATE_NONE);
		StatusText textId;
		int textStringId;
		// Maps the session state to a status text constant and string. PLAYING, PAUSED and every
		// state not listed fall through to the default connected text.
		switch (stateNumeric) {
		default:
			textId = StatusText.CONNECTED;
			textStringId = R.string.text_playback_state_state_default;
			break;
		case PlaybackStateCompat.STATE_FAST_FORWARDING:
			textId = StatusText.FAST_FORWARDING;
			textStringId = R.string.text_playback_state_state_fast_forwarding;
			break;
		case PlaybackStateCompat.STATE_REWINDING:
			textId = StatusText.FAST_REWINDING;
			textStringId = R.string.text_playback_state_state_rewinding;
			break;
		case PlaybackStateCompat.STATE_BUFFERING:
			textId = StatusText.BUFFERING;
			textStringId = R.string.text_playback_state_state_buffering;
			break;
		case PlaybackStateCompat.STATE_ERROR:
			textId = StatusText.ERROR;
			textStringId = R.string.text_playback_state_state_error;
			break;
		case PlaybackStateCompat.STATE_NONE:
			textId = StatusText.NONE;
			textStringId = R.string.text_playback_state_state_none;
			break;
		// Connecting splits three ways. A state offering play-pause is actionable. Otherwise a
		// count read from the extras picks the no-clients text when it is 0 or missing, and the
		// idle-client text for any other count.
		case PlaybackStateCompat.STATE_CONNECTING:
			if (PlaybackUtils.hasAction(state, PlaybackStateCompat.ACTION_PLAY_PAUSE)) {
				textId = StatusText.CONNECTING_ACTIONABLE;
				textStringId = R.string.text_playback_state_state_connecting_dacp_active;
			} else {
				long clientCount = (Long) OptionalHelper.trace(26, Optional.ofNullable(extras))
						.orElse(0L);
				textStringId = clientCount == 0L ? R.string.text_playback_state_state_connecting_no_clients
						: R.string.text_playback_state_state_connecting_client_idle;
				if (clientCount == 0L) {
					textId = StatusText.CONNECTING_NO_CLIENTS;
				} else {
					textId = StatusText.CONNECTING_ANY_CLIENTS;
				}
			}
			break;
		}

		CharSequence text = getText(textStringId);
		double latency;
		// Latency is shown only for paused, playing and buffering states. For these the value is
		// read from the state, and a missing value counts as 0, which hides the suffix.
		if (stateNumeric != PlaybackStateCompat.STATE_PAUSED
				&& stateNumeric != PlaybackStateCompat.STATE_PLAYING
				&& stateNumeric != PlaybackStateCompat.STATE_BUFFERING) {
			latency = 0.0;
		} else {
			latency = (Double) OptionalHelper.trace(27, Optional.of(state).map(new SwitchFunction(3)))
					.orElse(0.0);
		}
		boolean showLatency = latency != 0.0;
		if (showLatency && latencyFormat != null) {
			Scheme scheme = (Scheme) Optional.ofNullable(getActivity())
					.filter(SettingsProvider.class::isInstance)
					.map(SettingsProvider.class::cast)
					.map(new ValueExtractorFunction(4))
					.orElse(null);
			// The suffix color comes from the color scheme when the activity provides one, and
			// from a tint supplier otherwise; both are given the latency. With a maximum of two
			// fraction digits, a latency of 0.15 adds a new line with the prefix and +0.15s.
			ForegroundColorSpan span = new ForegroundColorSpan(((Integer) Optional.ofNullable(scheme)
					.map(new ThresholdFunction(latency))
					.orElseGet(new TintColorSupplier(this, latency))).intValue());
			text = new SpannableStringBuilder(text).append("\n")
					.append(getText(R.string.text_playback_state_prefix_user_latency)).append(" ")
					.append(latencyFormat.format(latency) + "s", span, 33);
		}

		generalStatusView.setText(text, TextView.BufferType.NORMAL);

		// The status line is clickable while latency is shown or the state is NONE. The listener
		// is swapped only when clickability changes, so repeated updates do not allocate
		// listeners, and focusability follows so keyboard users can reach it.
		boolean clickable = showLatency || stateNumeric == PlaybackStateCompat.STATE_NONE;
		if (generalStatusView.hasOnClickListeners() != clickable) {
			generalStatusView.setOnClickListener(clickable ? new FragmentClickListener(this, 7) : null);
			generalStatusView.setClickable(clickable);
			generalStatusView.setFocusable(clickable);
		}

		// Only the first level-list compound drawable kept by the predicate is considered, and it
		// is updated only when the filter against the new text constant passes.
		Stream.of(generalStatusView.getCompoundDrawablesRelative())
				.filter(LevelListDrawable.class::isInstance)
				.map(LevelListDrawable.class::cast)
				.filter(new ValuePredicate(15))
				.findFirst()
				.filter(new FilterPredicate(0, textId))
				.ifPresent(new PairConsumer(textId, 1, context));
	}

	/**
	 * Cancels all three periodic update chains, then restarts those that apply. Nothing is
	 * restarted after onDestroy, when host is null, or when playback is not playing, so pausing or
	 * stopping leaves the chains cancelled. With invokeImmediately true the first run waits one
	 * full period; with false it is posted at once.
	 */
	public final void scheduleUpdates(boolean invokeImmediately) {
		Stream.of(UpdateType.PERIODIC_UPDATE_POSITION_SLIDER, UpdateType.PERIODIC_UPDATE_TRIAL_TIMER_TEXT_VIEW,
				UpdateType.PERIODIC_UPDATE_TRANSCODER_STATUS_TEXT_VIEW)
				.mapToInt(UpdateType::ordinal)
				.forEach(handler::removeMessages);
		if (cancellation.isCanceled() || host == null) {
			return;
		}
		MediaControllerCompat mediaController = getMediaController();
		PlaybackStateCompat playbackState = (PlaybackStateCompat) Optional.ofNullable(mediaController)
				.map(MediaControllerCompat::getPlaybackState)
				.orElse(null);
		if (!PlaybackUtils.isPlaying(playbackState)) {
			return;
		}

		// The period is carried in arg1 so that the message can reschedule itself
		AudioCapabilities remoteConfig = AudioCapabilities.getInstance();
		// Each message carries its period in arg1 so rescheduleMessage can post the next run. A
		// period of 1000 ms puts 1000 in arg1, and the chain ticks every second until its messages
		// are removed.
		final Duration durationSlider = Config.getDurationFrom(ConfigKey.UPDATE_POSITION_SLIDER_PERIOD, remoteConfig);
		Handler h = handler;
		Message m = h.obtainMessage(UpdateType.PERIODIC_UPDATE_POSITION_SLIDER.ordinal(), (int) durationSlider.toMillis(), 0);
		h.sendMessageDelayed(m, invokeImmediately ? durationSlider.toMillis() : 0L);

		Boolean no = Boolean.FALSE;
		// The trial timer chain starts only when the flag read from the controller extras is false
		// or missing.
		if (!(Boolean) Optional.ofNullable(mediaController.getExtras()).flatMap(new MediaFunctions(8)).orElse(no)) {
			final Duration durationTrial = Config.getDurationFrom(ConfigKey.UPDATE_TRIAL_TIMER_PERIOD, remoteConfig);
			h.sendMessageDelayed(h.obtainMessage(UpdateType.PERIODIC_UPDATE_TRIAL_TIMER_TEXT_VIEW.ordinal(),
					(int) durationTrial.toMillis(), 0), invokeImmediately ? durationTrial.toMillis() : 0L);
		}

		// The transcoder status chain starts only while the session reports the transcoder as
		// active.
		if (isTranscoderActive().orElse(no)) {
			Duration duration = Config.getDurationFrom(ConfigKey.UPDATE_TRANSCODER_STATUS_TEXT_VIEW_PERIOD, remoteConfig);
			h.sendMessageDelayed(h.obtainMessage(UpdateType.PERIODIC_UPDATE_TRANSCODER_STATUS_TEXT_VIEW.ordinal(),
					(int) duration.toMillis(), 0), invokeImmediately ? duration.toMillis() : 0L);
		}
	}

	/**
	 * Saves the two values that onCreate restores; a null release start is saved as null and comes
	 * back as null.
	 */
	@Override
	public final void onSaveInstanceState(Bundle bundle) {
		bundle.putSerializable(EXTRA_LAST_POSITION_UPDATE_TIME, lastPositionUpdateTime);
		bundle.putSerializable(EXTRA_TRANSCODER_RELEASING_START_TIME, transcoderReleasingStart);
	}

	/**
	 * Sets the position slider's range and enabled state on every call. The texts and the thumb
	 * are updated only while playing, and only when the session's last position-update time
	 * differs from the one drawn before or the stored time was reset to zero.
	 */
	public final void updatePositionViews() {
		MediaControllerCompat mediaController = getMediaController();
		PlaybackStateCompat state = (PlaybackStateCompat) Optional.ofNullable(mediaController)
				.map(MediaControllerCompat::getPlaybackState)
				.orElse(null);

		final long durationMs = (Long) OptionalHelper.trace(6, Optional.ofNullable(mediaController).map(new MediaFunctions(13)))
				.orElse(-1L);
		final long durationSeconds = durationMs < 0L ? -1L : TimeUnit.MILLISECONDS.toSeconds(durationMs);
		if (positionSlider != null) {
			boolean activeAndSeekable = PlaybackUtils.isActive(state) && durationMs >= 0L
					&& PlaybackUtils.hasAction(state, PlaybackStateCompat.ACTION_SEEK_TO);
			positionSlider.setEnabled(activeAndSeekable);
			// An unknown or zero duration opens the slider range as wide as floats allow, so any
			// value falls inside it. Otherwise the range runs from 0 to the duration in whole
			// seconds; for example, 245,900 ms gives 0 to 245.
			if (durationSeconds <= 0L) {
				positionSlider.setValueFrom(-Float.MAX_VALUE);
				positionSlider.setValueTo(Float.MAX_VALUE);
			} else {
				positionSlider.setValueFrom(0.0F);
				positionSlider.setValueTo((float) durationSeconds);
			}
			SliderTints.clampValue(positionSlider);
		}

		if (!PlaybackUtils.isPlaying(state)) {
			return;
		}

		Duration lastUpdate = Duration.ofMillis(state.getLastPositionUpdateTime());
		// An identical update time means the session reported nothing new since the last draw, so
		// the texts and thumb stay as they are.
		if (!lastPositionUpdateTime.isZero() && lastPositionUpdateTime.equals(lastUpdate)) {
			return;
		}
		lastPositionUpdateTime = lastUpdate;

		long positionMs = state.getPosition();
		// A position of -1 means unknown: the text says so and the slider goes to 0.
		final long positionSeconds = positionMs == -1L ? 0L : TimeUnit.MILLISECONDS.toSeconds(positionMs);
		if (positionView != null) {
			CharSequence text = positionMs == -1L ?
					getText(R.string.text_transport_position_unknown) :
					DateUtils.formatElapsedTime(positionSeconds);
			TextViewHelper.setTextIfChanged(positionView, text, TextView.BufferType.NORMAL);
		}

		if (durationView != null) {
			CharSequence text;
			if (durationSeconds <= 0L) {
				text = getText(R.string.text_transport_duration_unknown);
			} else if (showDurationAsRemaining) {
				// Remaining time is the absolute distance between position and duration, so a
				// position past the end still prints a positive number. A position of 70 s in a
				// 250 s track gives 180 s, shown as the minus sign followed by 03:00.
				final long durationRemaining = Math.abs(positionSeconds - durationSeconds);
				text = minusSign + DateUtils.formatElapsedTime(durationRemaining);
			} else {
				text = DateUtils.formatElapsedTime(durationSeconds);
			}
			TextViewHelper.setTextIfChanged(durationView, text, TextView.BufferType.NORMAL);
		}

		Slider slider = positionSlider;
		if (slider != null && !positionTracking) {
			SliderTints.setClampedValue(slider, positionSeconds);
		}
	}

	/**
	 * Reads the remaining-time preference and registers the preference listener, the color-scheme
	 * local receiver and the locale receiver; onStop undoes each of these. super.onStart runs in
	 * finally, so the base class still starts if a registration throws.
	 */
	@Override
	public final void onStart() {
		try {
			Context context = requireContext();
			PreferenceStore store = PreferenceStore.fromContext(context);
			showDurationAsRemaining = store.getBoolean(PreferenceStore.PreferenceKey.MAIN_SHOW_DURATION_AS_REMAINING, context);
			store.prefs.registerOnSharedPreferenceChangeListener(this);

			LocalBroadcastManager.getInstance(requireContext()).registerReceiver(localBroadcastReceiver,
					new IntentFilter(Keys.INTENT_COLOR_SCHEME_CHANGED));
			IntentFilter f = new IntentFilter();
			Stream.of(Intent.ACTION_LOCALE_CHANGED).forEach(new IntentActionAdder(f, 0));
			localeReceiver = new LocaleChangeReceiver();
			context.registerReceiver(localeReceiver, f);
		} finally {
			super.onStart();
		}
	}

	/**
	 * Chooses the scene from whether the playback state is seekable, and runs a transition only
	 * when that differs from currentLayoutId. Without a scene, a context or a transition nothing
	 * happens and currentLayoutId keeps its value, so a later call tries again.
	 */
	public final void updateScene() {
		// Should we show the actionable or disconnected scene?
		final boolean actionable = PlaybackUtils.isSeekable((PlaybackStateCompat) Optional.ofNullable(getMediaController())
				.map(MediaControllerCompat::getPlaybackState)
				.orElse(null));
		if (actionable && currentLayoutId == R.layout.scene_main_actionable ||
				!actionable && currentLayoutId == R.layout.scene_main_disconnected) {
			return;
		}

		Scene scene = actionable ? actionableScene : disconnectedScene;
		if (scene == null) {
			return;
		}
		Transition transition = (Transition) OptionalHelper.trace(7, Optional.ofNullable(getContext()))
				.map(new MediaFunctions(15))
				.orElse(null);
		if (transition == null) {
			return;
		}
		// The epicenter is measured now, before the transition starts, because the shadow view it
		// uses belongs to the disconnected scene that is about to be left. Going back to the
		// disconnected scene uses no fixed epicenter.
		final Rect epicenter = scene == actionableScene ? getArtBounds() : null;
		transition.setEpicenterCallback(new Callback() {
			@Override
			public final Rect onGetEpicenter(Transition t) {
				return (Rect) Optional.ofNullable(epicenter).orElseGet(new ValueSupplier(1, this));
			}
		});

		final Scene scene2 = scene;
		// After the transition every view is refreshed without animation, because the new scene's
		// views were just bound. Ending in the disconnected scene also clears the host's artwork
		// and palette.
		transition.addListener(new TransitionListenerAdapter() {
			@Override
			public final void onTransitionEnd(Transition it) {
				refreshAll(false);
				if (scene2 == disconnectedScene) {
					ToolbarHost host = toolbarHost;
					if (host != null) {
						host.setArtwork(null, true);
						host.setPalette(null);
					}
				}
			}
		});

		// Scene change with a transition, as done by the transition manager's go()
		// If this parent already has a transition pending, nothing changes here and
		// currentLayoutId keeps its old value. The next updateScene call therefore tries again.
			// The enter action set in onViewCreated runs after inflation, so the new scene's views
			// can be looked up at this point.
		TransitionManager.go(scene, transition);
	}

	/**
	 * Sends the latency chosen in the dialog to the session. When the dialog arguments carry a
	 * range, the setting is clamped into it first: with a range of 0.0 to 3.0, a setting of 4.2 is
	 * sent as 3.0 and -0.5 as 0.0.
	 */
	@Override
	public final void onLatencyChanged(UserLatencyDialogFragment dialog, float setting) {
		MediaControllerCompat mediaController = getMediaController();
		if (mediaController == null) {
			return;
		}
		final Bundle arguments = dialog.requireArguments();
		// getParcelable with a class argument exists from API 33, so older devices use the untyped
		// call.
		final Range range = (Range) Optional.ofNullable((Bundle) (Build.VERSION.SDK_INT >= 33
				? (Parcelable) arguments.getParcelable("EXTRAS", Bundle.class)
				: arguments.getParcelable("EXTRAS")))
				.map(new ValueExtractorFunction(16))
				.filter(new TypeCheckPredicate(12))
				.map(new ValueExtractorFunction(17))
				.map(new SwitchFunction(19))
				.orElse(null);
		float value;
		if (range != null) {
			value = ((Float) range.clamp(Float.valueOf(setting))).floatValue();
		} else {
			value = setting;
		}
		Bundle b = new Bundle(1);
		b.putDouble(Keys.EXTRA_USER_LATENCY_SECONDS_KEY, value);
		mediaController.sendCommand(Keys.COMMAND_SET_PREFERRED_USER_LATENCY_SECONDS, b, null);
	}

	/**
	 * Unregisters what onStart registered, then calls scheduleUpdates(false), which removes all
	 * periodic messages before deciding whether to post new ones.
	 */
	@Override
	public final void onStop() {
		super.onStop();
		LocalBroadcastManager.getInstance(requireContext()).unregisterReceiver(localBroadcastReceiver);
		Context c = requireContext();
		Optional.of(PreferenceStore.fromContext(c))
				.map(new IndexedFunction(20))
				.ifPresent(new MainFragmentConsumer(this, 0));
		if (localeReceiver != null) {
			c.unregisterReceiver(localeReceiver);
			localeReceiver = null;
		}
		scheduleUpdates(false);
	}

	/**
	 * Enables the field according to isServerEditable and fills it from getTrackUrl.
	 */
	public final void updateServerName() {
		if (serverNameInput == null) {
			return;
		}
		boolean allowChange = isServerEditable();
		serverNameInput.setEnabled(allowChange);
		// The text is left alone while the field has focus, so an edit in progress is not
		// overwritten by a session update.
		if (!serverNameInput.hasFocus()) {
			serverNameInput.setText(getTrackUrl());
		}
	}

	/**
	 * Sets up everything that stays across scenes: both scenes on one scene root with their enter
	 * and exit actions, the transcoder bar, and the status bar with its buttons, tints, tooltips,
	 * animators and listeners. No scene is entered here; updateScene does that once a controller
	 * is registered.
	 */
	@Override
	public final void onViewCreated(View view, Bundle savedInstanceState) {
		Context context = requireContext();

		sceneRoot = (FrameLayout) ViewCompat.requireViewById(view, R.id.scene_root);
		disconnectedScene = Scene.getSceneForLayout(sceneRoot, R.layout.scene_main_disconnected, context);
		actionableScene = Scene.getSceneForLayout(sceneRoot, R.layout.scene_main_actionable, context);

		disconnectedScene.setEnterAction(new LayoutSwitchRunnable(this, 0));
		disconnectedScene.setExitAction(new LayoutSwitchTask(this, 0));
		actionableScene.setEnterAction(new LayoutSwitchRunnable(this, 1));
		actionableScene.setExitAction(new LayoutSwitchTask(this, 1));
		rootLayout = (ConstraintLayout) view;

		transcoderBar = (ConstraintLayout) ViewCompat.requireViewById(view, R.id.transcoder_bar);
		changePresetButton = (MaterialButton) ViewCompat.requireViewById(transcoderBar, R.id.transcoder_change_preset);
		transcoderStatusView = (MaterialTextView) ViewCompat.requireViewById(transcoderBar, R.id.transcoder_status);
		transcoderReleaseButton = (MaterialButton) ViewCompat.requireViewById(transcoderBar, R.id.transcoder_release);

		statusBarLayout = (ConstraintLayout) ViewCompat.requireViewById(view, R.id.status_bar);
		metadataButton = (MaterialButton) ViewCompat.requireViewById(statusBarLayout, R.id.metadata);
		generalStatusView = (TextView) ViewCompat.requireViewById(statusBarLayout, R.id.general_status);
		effectsButton = (MaterialButton) ViewCompat.requireViewById(statusBarLayout, R.id.effects);

		statusBarLayout.setOnCreateContextMenuListener(this);
		ViewCompat.setOnApplyWindowInsetsListener(statusBarLayout, new InsetsConsumer(1));
		ViewCompat.setOnApplyWindowInsetsListener(sceneRoot, new MultiDispatch(4));

		metadataButton.setCheckable(false);
		metadataButton.setOnClickListener(new FragmentActionClickListener(this, 1));
		effectsButton.setOnClickListener(new FragmentClickListener(this, 1));
		effectsButton.setOnCreateContextMenuListener(this);

		metadataButtonHelper = MaterialButtonTints.captureTints(metadataButton);
		releaseButtonHelper = MaterialButtonTints.captureTints(transcoderReleaseButton);

		List<ViewTextPair> tooltips = (List<ViewTextPair>) Stream.of(
				Pair.create(metadataButton, Integer.valueOf(R.string.tooltip_metadata)),
				Pair.create(effectsButton, Integer.valueOf(R.string.tooltip_audio_effects)))
				.map(new FragmentMapper(this, 1))
				.collect(Collectors.toList());
		for (ViewTextPair p : tooltips) {
			TooltipCompat.setTooltipText(p.view, p.text);
		}

		// The tag holds whether the transcoder bar is currently shown
		transcoderBar.setTag(Boolean.valueOf(transcoderBar.getVisibility() == View.VISIBLE));

		final ColorStateList textColorList = (ColorStateList) Optional.ofNullable(transcoderStatusView.getContext())
				.map(new IndexedFunction(26))
				.orElse(null);
		MaterialTextView statusView = transcoderStatusView;
		// From API 24 the compound drawable tint goes through TextViewCompat; earlier versions use
		// the support method on the view.
		if (Build.VERSION.SDK_INT >= 24) {
			TextViewCompat.setCompoundDrawableTintList(statusView, textColorList);
		} else {
			statusView.setSupportCompoundDrawablesTintList(textColorList);
		}
		transcoderPausedAnimator = AnimatorInflater.loadAnimator(context, R.animator.transcoder_paused);
		transcoderPlayingAnimator = AnimatorInflater.loadAnimator(context, R.animator.transcoder_playing);
		// Only the playing animator gets the custom interpolator; the paused animator keeps
		// whatever its resource defines.
		transcoderPlayingAnimator.setInterpolator(new TranscoderInterpolator());
		Stream.of(transcoderStatusView.getCompoundDrawablesRelative())
				.filter(new ValuePredicate(11))
				.findFirst()
				.ifPresent(new MainFragmentConsumer(this, 2));
		transcoderReleaseButton.setOnClickListener(new FragmentClickListener(this, 0));
		changePresetButton.setOnClickListener(new FragmentActionClickListener(this, 0));
		updateNumberFormats();
	}

	/**
	 * Updates the close and transport buttons from the playback state. showScene allows animated
	 * changes: a delayed transition when the close button appears or disappears, and an animated
	 * play-pause icon.
	 */
	public final void updateControlsDeferred(boolean showScene) {
		PlaybackStateCompat state = (PlaybackStateCompat) Optional.ofNullable(getMediaController())
				.map(MediaControllerCompat::getPlaybackState)
				.orElse(null);

		if (closeButton != null) {
			// The close button shows only when the session lists the close-all-clients action, the
			// state is seekable and it is not playing. Visibility is set only on a real change, so
			// the transition does not run on every update.
			boolean visible = PlaybackUtils.hasAnyCustomAction(state, Keys.ACTION_CLOSE_ALL_CLIENTS) &&
					PlaybackUtils.isSeekable(state) &&
					!PlaybackUtils.isPlaying(state);
			if (visible != (closeButton.getVisibility() == View.VISIBLE)) {
				if (showScene && actionableScene != null) {
					Context context = getContext();
					if (context != null) {
						TransitionManager.beginDelayedTransition((ViewGroup) ViewCompat.requireViewById(actionableScene.getSceneRoot(), R.id.container),
								TransitionInflater.from(context).inflateTransition(R.transition.close));
					}
				}
				closeButton.setVisibility(visible ? View.VISIBLE : View.GONE);
			}
		}

		if (playPauseButton != null) {
			boolean playing = PlaybackUtils.isPlaying(state);
			playPauseButton.setContentDescription(getText(playing ? R.string.content_description_pause : R.string.content_description_play));
			TooltipCompat.setTooltipText(playPauseButton, getText(playing ? R.string.tooltip_pause : R.string.tooltip_play));
			// The button is activated, not enabled, when it is not playing in a seekable state;
			// enabling is decided below from the offered actions.
			playPauseButton.setActivated(!playing && PlaybackUtils.isSeekable(state));
			Optional.of(playPauseButton)
					.map(MaterialButton::getIcon)
					.filter(LevelListDrawable.class::isInstance)
					.map(LevelListDrawable.class::cast)
					.ifPresent(new PlayPauseIconUpdater(playing, showScene));
			// Enabled when the state check on the combined play, pause and play-pause flags
			// passes, or when the session lists the play-pause custom action.
			boolean enabled = Stream.of(
					Boolean.valueOf(PlaybackUtils.hasAction(state, PlaybackStateCompat.ACTION_PLAY_PAUSE
							| PlaybackStateCompat.ACTION_PLAY | PlaybackStateCompat.ACTION_PAUSE)),
					Boolean.valueOf(PlaybackUtils.hasAnyCustomAction(state, Keys.ACTION_PLAY_PAUSE)))
					.anyMatch(Boolean::booleanValue);
			playPauseButton.setEnabled(enabled);
		}

		// Fast forward and rewind are each enabled from their combined seek and skip flags, which
		// match the long-press seek and tap skip handled by TransportTouchListener.
		if (fastForwardButton != null) {
			boolean ff = PlaybackUtils.hasAction(state,
					PlaybackStateCompat.ACTION_FAST_FORWARD | PlaybackStateCompat.ACTION_SKIP_TO_NEXT);
			fastForwardButton.setEnabled(ff);
		}
		if (rewindButton != null) {
			boolean rewind = PlaybackUtils.hasAction(state,
					PlaybackStateCompat.ACTION_REWIND | PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS);
			rewindButton.setEnabled(rewind);
		}
	}

	/**
	 * Runs only while the disconnected scene is bound. The active flag is applied to the speaker
	 * and shadow views, to an Animatable speaker drawable, and to a value taken from its layers.
	 */
	public final void updateSpeakerIcon() {
		if (speakerView == null) {
			return;
		}
		boolean active = PlaybackUtils.isActive((PlaybackStateCompat) Optional.ofNullable(getMediaController())
				.map(MediaControllerCompat::getPlaybackState)
				.orElse(null));
		Stream.of(speakerView, shadowView)
				.filter(new TypeCheckPredicate(1))
				.forEach(new ViewConsumer(2, active));
		LayerDrawable layers = (LayerDrawable) OptionalHelper.castTo(LayerDrawable.class, 2,
				Optional.of(speakerView).map(new MediaFunctions(27)))
				.map(LayerDrawable.class::cast)
				.orElse(null);
		OptionalHelper.trace(17, Optional.ofNullable(layers))
				.filter(Animatable.class::isInstance)
				.map(Animatable.class::cast)
				.ifPresent(new MainViewActions(0, active));
		OptionalHelper.trace(16, Optional.ofNullable(layers))
				.filter(LayerDrawable.class::isInstance)
				.map(LayerDrawable.class::cast)
				.map(new MediaFunctions(26))
				.ifPresent(new ViewConsumer(1, active));
	}

	/**
	 * Updates the title line and the artist and album line from the current metadata. The title
	 * falls back to a default label when there is no metadata. The second line joins artist and
	 * album with the localized delimiter, keeping only the entries the predicate accepts.
	 */
	public final void updateMetadataViews() {
		MediaMetadataCompat metadata = (MediaMetadataCompat) Optional.ofNullable(getMediaController())
				.map(MediaControllerCompat::getMetadata)
				.orElse(null);
		if (titleView != null) {
			CharSequence title = (CharSequence) OptionalHelper.trace(24, Optional.ofNullable(metadata))
					.orElseGet(new DefaultLabelSupplier(this, 1));
			TextViewHelper.setTextIfChanged(titleView, title, TextView.BufferType.NORMAL);
		}
		if (artistAlbumView != null) {
			String delimiter = getText(R.string.delimiter_artist_album).toString();
			CharSequence artist = (CharSequence) Optional.ofNullable(metadata)
					.map(new MetadataArtistFunction(metadata, 1))
					.orElseGet(new DefaultLabelSupplier(this, 2));
			CharSequence album = (CharSequence) Optional.ofNullable(metadata)
					.map(new MediaPropertyFunction(25))
					.orElse(null);
			String text = TextUtils.join(delimiter, Stream.of(artist, album)
					.filter(new TypeCheckPredicate(4))
					.toArray(new ArrayFactory(1)));
			TextViewHelper.setTextIfChanged(artistAlbumView, text, TextView.BufferType.NORMAL);
		}
	}

	/**
	 * Shows or hides the transcoder bar from isTranscoderActive. While active, it asks the session
	 * for the transcoder state to fill the status text and release button. The bar's tag holds the
	 * last applied visibility, so the bar and the optional root transition change only when the
	 * state really flips.
	 */
	public final void updateTranscoderBar(boolean showScene) {
		if (transcoderBar == null) {
			return;
		}
		Optional<Boolean> transcoding = isTranscoderActive();
		Boolean no = Boolean.FALSE;
		boolean active = transcoding.orElse(no).booleanValue();
		// The controller is kept only while active, and its null value later also means the state
		// query is skipped.
		final MediaControllerCompat mediaController = active ? getMediaController() : null;

		if (!active) {
			if (transcoderAnimator != null) {
				Animator a = transcoderAnimator;
				if (a != null) {
					a.cancel();
				}
				transcoderAnimator = null;
			}
		} else {
			// While active, the animator matching playing or paused is handed on. When inactive,
			// any running animator is cancelled and dropped.
			Optional.ofNullable(PlaybackUtils.isPlaying((PlaybackStateCompat) Optional.ofNullable(mediaController)
					.map(MediaControllerCompat::getPlaybackState)
					.orElse(null)) ? transcoderPlayingAnimator : transcoderPausedAnimator)
					.ifPresent(new MainFragmentConsumer(this, 4));

			if (transcoderReleaseButton != null) {
				transcoderReleaseButton.setEnabled(transcoding.isPresent() && transcoding.get().booleanValue());
			}

			if (changePresetButton != null) {
				// The preset button needs the remote config switch, a flag from the controller,
				// and a muxed byte count of exactly 0; an empty count hides it as well.
				boolean change = Config.getBoolean(ConfigKey.TRANSCODER_CHANGE_PRESET_BUTTON_VISIBLE);
				if (change) {
					change = (Boolean) OptionalHelper.trace(23, Optional.ofNullable(mediaController))
							.flatMap(new SwitchFunction(0))
							.orElse(no);
					if (change) {
						// The preset can only be changed before anything has been muxed
						Optional<Long> muxed = getTrialTimer();
						change = muxed.isPresent() && muxed.get().longValue() == 0L;
					}
				}
				changePresetButton.setVisibility(change ? View.VISIBLE : View.GONE);
			}
		}

		if (active != ((Boolean) OptionalHelper.castTo(Boolean.class, 3, Optional.ofNullable(transcoderBar.getTag()))
				.map(Boolean.class::cast)
				.orElse(no)).booleanValue()) {
			if (showScene) {
				ConstraintLayout root = rootLayout;
				if (root != null) {
					TransitionManager.beginDelayedTransition(root, null);
				}
			}
			transcoderBar.setVisibility(active ? View.VISIBLE : View.GONE);
			transcoderBar.setTag(Boolean.valueOf(active));
		}

		if (mediaController == null) {
			return;
		}
		mediaController.sendCommand(Keys.COMMAND_GET_TRANSCODER_STATE, null, new TranscoderResultReceiver(handler) {
			@Override
			public final void onReceiveResult(int resultCode, Bundle result) {
				// Results after onDestroy, a result code of 0 and a missing bundle are all
				// ignored.
				if (cancellation.isCanceled() || resultCode == 0 || result == null) {
					return;
				}
				Duration lastTrackUpdate = Duration.ofMillis(result.getLong(Keys.EXTRA_LAST_BYTES_MUXED_UPDATE_TIME_KEY));
				Duration lastTrackUpdate2 = Duration.ofMillis(result.getLong(Keys.EXTRA_LAST_PRESENTATION_DURATION_UPDATE_TIME_MILLIS_KEY));
				if ((!lastTrackUpdate.isZero() && !lastTrackUpdate2.isZero()) &&
						lastTrackUpdate == lastTrackPosition && lastTrackUpdate2 == lastTrackDuration) {
					return;
				}
				long muxedCount = result.getLong(Keys.EXTRA_BYTES_MUXED_COUNT_KEY);
				// A muxed count of 0 means nothing has been written yet, so the status says empty
				// and the button becomes abort with a close icon. Any other count shows progress
				// text built from the result and a release button with a stop icon.
				boolean sufficientData = muxedCount != 0L;

				if (transcoderStatusView != null) {
					lastTrackPosition = lastTrackUpdate;
					lastTrackDuration = lastTrackUpdate2;
					CharSequence text = !sufficientData ? getText(R.string.text_transcoder_state_empty) :
							(CharSequence) Optional.ofNullable(getContext())
									.map(new TranscoderProgressFunction(this, result, muxedCount))
									.orElse(null);
					TextViewHelper.setTextIfChanged(transcoderStatusView, text, TextView.BufferType.NORMAL);
				}

				MaterialButton releaseButton = transcoderReleaseButton;
				if (releaseButton != null) {
					TextViewHelper.setTextIfChanged(releaseButton,
							getText(sufficientData ? R.string.text_transcoder_release : R.string.text_transcoder_abort),
							TextView.BufferType.NORMAL);
					transcoderReleaseButton.setIconResource(sufficientData ? R.drawable.baseline_stop_24 : R.drawable.baseline_close_24);
				}
			}
		});
	}

	/**
	 * Stores the chosen preset before parsing it, so even an unparsable entry stays saved. Parse
	 * errors are reported to Crashlytics and end the call. A valid spec and the entry go to the
	 * MediaResultReceiver used for the transcoder state command.
	 */
	@Override
	public final void onEntrySelected(String entry) {
		PreferenceStore store = (PreferenceStore) Optional.ofNullable(getContext())
				.map(PreferenceStore::fromContext)
				.orElse(null);
		if (store == null) {
			return;
		}

		SharedPreferences.Editor editor = store.prefs.edit();
		editor.putString(PreferenceStore.PreferenceKey.RAOP_SERVER_TRANSCODER_PRESET.keyName, entry);
		editor.apply();

		SettingsPreferenceFragment.FormatSpec spec;
		try {
			spec = SettingsPreferenceFragment.FormatSpec.parse(entry);
		} catch (IllegalArgumentException e) {
			FirebaseCrashlytics.getInstance().recordException(e);
			return;
		}

		final MediaControllerCompat mediaController = getMediaController();
		if (mediaController == null) {
			return;
		}

		mediaController.sendCommand(Keys.COMMAND_GET_TRANSCODER_STATE, null,
				new MediaResultReceiver(this, handler, spec, entry));
	}

	/**
	 * Fills the trial timer views from the session's remaining trial time, then runs
	 * TrialTimerUpdate with the remaining-time decision and the animate flag. Without a controller
	 * the update runs at once and the texts are left unchanged.
	 */
	public final void updateTrialTimer(boolean animate) {
		if (trialTimerLayout == null) {
			return;
		}
		MediaControllerCompat mediaController = getMediaController();
		PlaybackStateCompat state = (PlaybackStateCompat) Optional.ofNullable(mediaController)
				.map(MediaControllerCompat::getPlaybackState)
				.orElse(null);
		boolean showRemainingTime = !(Boolean) OptionalHelper.trace(15, Optional.ofNullable(mediaController))
				.flatMap(new MediaFunctions(24))
				.orElse(Boolean.FALSE)
				&& PlaybackUtils.isSeekable(state);
		final Runnable update = new TrialTimerUpdate(this, showRemainingTime, animate);
		if (mediaController == null) {
			update.run();
			return;
		}
		mediaController.sendCommand(Keys.COMMAND_GET_REMAINING_TRIAL_TIME, null, new ResultReceiver(handler) {
			@Override
			public final void onReceiveResult(int resultCode, Bundle result) {
				if (!cancellation.isCanceled() && result != null) {
					long remainingMillis = result.getLong(Keys.EXTRA_REMAINING_TRIAL_TIME_MILLIS_KEY);
					// Zero or negative remaining time counts as finished. Otherwise the subtitle
					// shows the time left in whole seconds; for example, 95,400 ms becomes 95 s,
					// formatted as 01:35.
					final boolean tried = remainingMillis <= 0L;
					if (trialTimerTitle != null) {
						CharSequence title = getText(tried ? R.string.text_time_trial_title_complete :
								R.string.text_time_trial_title_in_progress);
						TextViewHelper.setTextIfChanged(trialTimerTitle, title, TextView.BufferType.NORMAL);
					}
					if (trialTimerSubtitle != null) {
						CharSequence subtitle = tried ?
								getText(R.string.text_time_trial_subtitle_complete) :
								getString(R.string.text_time_trial_subtitle_in_progress,
										DateUtils.formatElapsedTime(TimeUnit.MILLISECONDS.toSeconds(remainingMillis)));
						TextViewHelper.setTextIfChanged(trialTimerSubtitle, subtitle, TextView.BufferType.NORMAL);
					}
					update.run();
				}
			}
		});
	}

	/**
	 * Calls each view update in a fixed order, passing animate to the updates that can animate. It
	 * runs after a scene transition and when the controller is registered or refreshed.
	 */
	public final void refreshAll(boolean animate) {
		updateServerName();
		updateSpeakerIcon();
		updateArtCardState();
		updateArt();
		updateTrialTimer(animate);
		updateMetadataViews();
		updatePositionViews();
		updateControlsDeferred(animate);
		updateVolumeControls();
		updateStatusText();
		updateTranscoderBar(animate);
		updateMenuState();
	}

	/**
	 * Needs a title to go on. The label is the first of album, title and artist that the predicate
	 * accepts, or a default label. The label and title pair goes to the second document launcher,
	 * and true is returned whenever a title exists.
	 */
	@Override
	public final boolean matchesMetadata(MediaMetadataCompat mediaMetadataCompat) {
		String title = getMetadataTitle(mediaMetadataCompat);
		if (title == null) {
			return false;
		}
		CharSequence label = (CharSequence) Stream.of(
				MediaMetadataCompat.METADATA_KEY_ALBUM,
				MediaMetadataCompat.METADATA_KEY_TITLE,
				MediaMetadataCompat.METADATA_KEY_ARTIST)
				.map(new MetadataArtistFunction(mediaMetadataCompat, 0))
				.filter(new TypeCheckPredicate(3))
				.findFirst()
				.orElseGet(new DefaultLabelSupplier(this, 0));
		shareTextLauncher.launch(Pair.create(label, title));
		return true;
	}

	/**
	 * Copies the volume state into the slider, then builds a map from each of the three volume
	 * custom action names to a value derived from the playback state. That map drives the slider,
	 * the down button and the up button.
	 */
	public final void updateVolumeControls() {
		// Don't update volume while tracking, it makes the slider seem unresponsive
		if (volumeTracking) {
			return;
		}
		MediaControllerCompat mediaController = getMediaController();
		PlaybackStateCompat state = (PlaybackStateCompat) Optional.ofNullable(mediaController)
				.map(MediaControllerCompat::getPlaybackState)
				.orElse(null);
		Optional.ofNullable(volumeSlider).ifPresent(new DispatchConsumer(5, mediaController));
		Map actions = (Map) Stream.of(Keys.ACTION_MUTE_TOGGLE, Keys.ACTION_VOLUME_DOWN, Keys.ACTION_VOLUME_UP)
				.collect(Collectors.toMap(new MediaFunctions(20), new StateValueMapper(1, state)));
		Optional.ofNullable(volumeSlider).ifPresent(new ViewStateConsumer(0, actions));
		Optional.ofNullable(volumeDownButton).ifPresent(new DispatchConsumer(6, actions));
		Optional.ofNullable(volumeUpButton).ifPresent(new ViewStateConsumer(1, actions));
	}

	@Override
	public final void onRefresh() {}

	/**
	 * Forwards the dialog's enable switch to the session as a single boolean extra; nothing is
	 * sent without a controller.
	 */
	@Override
	public final void onEnabledChanged(boolean enabled) {
		MediaControllerCompat mediaController = getMediaController();
		if (mediaController == null) {
			return;
		}
		Bundle extras = new Bundle(1);
		extras.putBoolean(Keys.EXTRA_USER_LATENCY_ENABLED_KEY, enabled);
		mediaController.sendCommand(Keys.COMMAND_SET_USER_LATENCY_ENABLED, extras, null);
	}

	/**
	 * Shares the art image. Only when an art URI, a controller and an activity all exist does it
	 * ask the session for the art URI. The chooser prepared here is used once the answer arrives
	 * with a non-zero code while the fragment still has a context.
	 */
	@Override
	public final void reload() {
		final String artUri = getArtUri();
		if (artUri != null) {
			MediaControllerCompat mediaController = getMediaController();
			if (mediaController != null) {
				FragmentActivity activity = getActivity();
				if (activity != null) {
					final ShareCompat.IntentBuilder builder = new ShareCompat.IntentBuilder(activity);
					builder.setChooserTitle(activity.getText(R.string.title_chooser_share_track_art));
					mediaController.sendCommand(Keys.COMMAND_GET_ART_URI, null, new ShareResultReceiver(handler) {
						@Override
						public final void onReceiveResult(int resultCode, Bundle result) {
							if (resultCode != 0 && getContext() != null) {
								Optional.ofNullable(result)
										.map(new ValueExtractorFunction(22))
										.ifPresent(new UriShareConsumer(this, builder, artUri));
							}
						}
					});
				}
			}
		}
	}

	/**
	 * Builds the context menus for the art card, the effects button and the status bar. The art
	 * menu's art-dependent group is enabled only when an art URI exists.
	 */
	@Override
	public final void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo info) {
		super.onCreateContextMenu(menu, v, info);
		MenuInflater inflater = (MenuInflater) Optional.ofNullable(getActivity())
				.map(Activity::getMenuInflater)
				.orElse(null);
		if (inflater == null) {
			return;
		}
		MenuCompat.setGroupDividerEnabled(menu, true);
		if (v == artCard) {
			inflater.inflate(R.menu.context_art, menu);
			menu.setGroupEnabled(R.id.group_context_art_present, getArtUri() != null);
		} else if (v == effectsButton) {
			Bundle extras = (Bundle) Optional.ofNullable(getMediaController())
					.map(new MediaFunctions(21))
					.orElse(null);
			// The effects listed come from the extras, matched against the effects the device
			// reports. Each gets a checkable item in list order, and clicking it asks to set that
			// effect to the opposite of its current enabled state.
			AudioEffect.Descriptor[] availableEffects = AudioEffect.queryEffects();
			List effects = (List) OptionalHelper.trace(13, Optional.ofNullable(extras))
					.map(new DescriptorFilter(availableEffects, 0))
					.orElse(Collections.emptyList());
			Set enabledEffectTypes = (Set) OptionalHelper.trace(14, Optional.ofNullable(extras))
					.map(new MediaFunctions(22))
					.orElseGet(new SetSupplier(1));
			int size = effects.size();
			for (int index = 0; index < size; index++) {
				AudioEffect.Descriptor e = (AudioEffect.Descriptor) effects.get(index);
				// Every listed effect type must have a display name in AudioEffectsDialog; an
				// unknown type throws here rather than adding an unlabeled item.
				Integer resId = AudioEffectsDialog.displayNameResIds.get(e.type);
				Objects.requireNonNull(resId);
				MenuItem item = menu.add(0, Menu.NONE, index, resId.intValue());
				item.setCheckable(true);
				boolean enabled = enabledEffectTypes.contains(e.type);
				item.setChecked(enabled);
				item.setOnMenuItemClickListener(new AudioEffectToggleListener(this, !enabled, e.type));
			}
		} else if (v == statusBarLayout && menu.size() == 0) {
			inflater.inflate(R.menu.context_status_bar, menu);
			PlaybackStateCompat state = (PlaybackStateCompat) Optional.ofNullable(getMediaController())
					.map(MediaControllerCompat::getPlaybackState)
					.orElse(null);
			Optional.ofNullable(menu.findItem(R.id.close)).ifPresent(new DispatchConsumer(4, state));
			Optional.ofNullable(menu.findItem(R.id.server_off)).ifPresent(new MenuStateConsumer(state, 1));
		}
	}

	@Override
	public final void onSharedPreferenceChanged(SharedPreferences preferences, String key) {
		OptionalHelper.dispatchPreferenceChanged(this, preferences, key);
	}

	/**
	 * Only the key with ordinal 6 is handled. A change in its boolean clears
	 * lastPositionUpdateTime and, when the actionable scene is bound, redraws the position views;
	 * an unchanged value does nothing.
	 */
	@Override
	public final void onPreferenceChanged(SharedPreferences preferences, PreferenceStore.PreferenceKey preferenceKey) {
		if (preferenceKey.ordinal() == 6) {
			Context context = getContext();
			if (context != null) {
				boolean showAsRemaining = new PreferenceStore(preferences).getBoolean(preferenceKey, context);
				if (showAsRemaining != showDurationAsRemaining) {
					showDurationAsRemaining = showAsRemaining;
					lastPositionUpdateTime = Duration.ZERO;
					if (positionSlider != null) {
						updatePositionViews();
					}
				}
			}
		}
	}

	@Override
	public final MediaControllerCompat.Callback createControllerCallback() {
		return new PlaybackCallback();
	}

	/**
	 * After the base class registers, a present controller triggers the scene choice, a full
	 * refresh without animation and the periodic updates. With no controller the screen keeps its
	 * current state.
	 */
	@Override
	public final void registerControllerCallback() {
		super.registerControllerCallback();
		if (getMediaController() == null) {
			return;
		}
		updateScene();
		refreshAll(false);
		scheduleUpdates(false);
	}

	/**
	 * Does the same as registration, but refreshes with animation.
	 */
	@Override
	public final void refreshController() {
		getMediaController();
		getMediaController();
		updateScene();
		refreshAll(true);
		scheduleUpdates(false);
	}

	/**
	 * Implemented by the host activity, which onAttach casts to this type. updateArt and
	 * updateScene push artwork and palette through it, and the playing tap-target tour uses its
	 * toolbar.
	 */
	public interface ToolbarHost {
		void setPalette(Palette palette);

		void setArtwork(Palette palette, boolean animate);

		MaterialToolbar getToolbar();
	}

	/**
	 * Receives the transcoder state for the transcoder bar; owner is the fragment it updates.
	 */
	public class TranscoderResultReceiver extends ResultReceiver {
		public final MainFragment owner = MainFragment.this;

		public TranscoderResultReceiver(Handler handler) {
			super(handler);
		}
	}

	/**
	 * Receives the art URI to share; owner is the fragment that starts the chooser.
	 */
	public class ShareResultReceiver extends ResultReceiver {
		public final MainFragment owner = MainFragment.this;

		public ShareResultReceiver(Handler handler) {
			super(handler);
		}
	}

	/**
	 * Epicenter callback of the scene transition; without a fixed epicenter the value is looked up
	 * on the fragment when the transition asks for it.
	 */
	public abstract class Callback extends Transition.EpicenterCallback {
		public final MainFragment getFragment() {
			return MainFragment.this;
		}
	}

	/**
	 * Registered in onStart for ACTION_LOCALE_CHANGED and removed in onStop. On a locale change it
	 * rebuilds the number formats; intents without an action are ignored.
	 */
	public final class LocaleChangeReceiver extends BroadcastReceiver {
		public LocaleChangeReceiver() {
			TextUtils.join(".", new String[]{"MainFragment", LocaleChangeReceiver.class.getSimpleName()});
		}

		@Override
		public final void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action == null) {
				return;
			}
			switch (action) {
			case Intent.ACTION_LOCALE_CHANGED:
				updateNumberFormats();
				break;
			}
		}
	}

	/**
	 * Controller callback returned by createControllerCallback. Each event handler first checks
	 * isCancelled, so events are ignored once release was called on this callback or the fragment
	 * was destroyed.
	 */
	public final class PlaybackCallback extends MediaControllerCompat.Callback implements LongPressHandler {
		public final CancellationSignal cancellation;

		public PlaybackCallback() {
			TextUtils.join(".", new String[]{"MainFragment", PlaybackCallback.class.getSimpleName()});
			cancellation = new CancellationSignal();
		}

		@Override
		public final void release() {
			cancellation.cancel();
		}

		@Override
		public final void onExtrasChanged(Bundle extras) {
			if (isCancelled()) {
				return;
			}
			updateServerName();
			updateTrialTimer(false);
			updateVolumeControls();
			updateStatusText();
			updateMenuState();
		}

		@Override
		public final void onMetadataChanged(MediaMetadataCompat metadata) {
			if (isCancelled()) {
				return;
			}
			updateArt();
			updateMetadataViews();
			updatePositionViews();
			updateMenuState();
		}

		/**
		 * Each playback state change refreshes the scene, server name, speaker, transcoder bar,
		 * trial timer, position, volume and status, then restarts the periodic updates with their
		 * first run one period away. The art card and transport buttons follow, delayed for the
		 * paused state.
		 */
		@Override
		@SuppressLint("SwitchIntDef")
		public final void onPlaybackStateChanged(PlaybackStateCompat state) {
			if (isCancelled()) {
				return;
			}
			updateScene();
			updateServerName();
			updateSpeakerIcon();
			updateTranscoderBar(true);
			updateTrialTimer(true);
			updatePositionViews();
			updateVolumeControls();
			updateStatusText();
			scheduleUpdates(true);

			// Debounce the paused state so that the views don't flicker
			Handler h = handler;
			// A new state removes any pending paused update first, so a quick pause followed by
			// play never applies the paused look.
			final int what = UpdateType.UPDATE_VIEWS_FOR_PAUSED_STATE.ordinal();
			h.removeMessages(what);
			Message message = h.obtainMessage(what, 1, 0);
			// Entering PAUSED posts the update after a configured delay, with arg1 set to 1 to
			// mean animate. Other states run the same update at once from the unsent message,
			// which is recycled afterwards because it never enters the queue.
			if (state.getState() == PlaybackStateCompat.STATE_PAUSED) {
				h.sendMessageDelayed(message, Config.getDuration(ConfigKey.MAIN_PAUSED_STATE_CHANGE_DEBOUNCE_DELAY).toMillis());
			} else {
				try {
					if (!MainFragment.this.cancellation.isCanceled()) {
						boolean animate = message.arg1 != 0;
						updateArtCardState();
						updateControlsDeferred(animate);
					}
				} finally {
					message.recycle();
				}
			}
		}

		@Override
		public final void onSessionEvent(String s, Bundle extras) {
			if (isCancelled()) {
				return;
			}
			MainFragment fragment = MainFragment.this;
			if (Keys.EVENT_RAOP_SERVER_TRANSCODER_STARTED.equals(s)) {
				fragment.cancellation.isCanceled();
			} else if (Keys.EVENT_RAOP_SERVER_TRANSCODER_RELEASING.equals(s)) {
				// The release snackbar is posted only after a delay, so a quick release never
				// shows it. The start time is kept to measure how long the release takes.
				transcoderReleasingStart = Instant.now();
				Handler h = handler;
				h.removeMessages(UpdateType.SHOW_SNACKBAR_TRANSCODER_RELEASING.ordinal());
				h.sendMessageDelayed(h.obtainMessage(UpdateType.SHOW_SNACKBAR_TRANSCODER_RELEASING.ordinal()),
						Config.getDuration(ConfigKey.TRANSCODER_RELEASING_SHOW_SNACKBAR_DELAY).toMillis());
			} else if (Keys.EVENT_RAOP_SERVER_TRANSCODER_RELEASED.equals(s)) {
				// When the release is done, the pending snackbar message is removed and a shown
				// snackbar is dismissed while the view still exists. The elapsed value derived
				// from the recorded start, or zero without one, is then compared with the
				// configured threshold.
				handler.removeMessages(UpdateType.SHOW_SNACKBAR_TRANSCODER_RELEASING.ordinal());
				if (releaseSnackbar != null) {
					if (!fragment.cancellation.isCanceled() && getView() != null && getContext() != null) {
						releaseSnackbar.dismiss();
					}
					releaseSnackbar = null;
				}
				Duration elapsed = (Duration) Optional.ofNullable(transcoderReleasingStart)
						.map(new SwitchFunction(18))
						.orElse(Duration.ZERO);
				transcoderReleasingStart = null;
				if (elapsed.compareTo(Config.getDuration(ConfigKey.TRANSCODER_RELEASE_DURATION_PREFERENCE_CHANGE_THRESHOLD_DURATION)) > 0) {
					Optional.ofNullable(getContext())
							.map(new ValueExtractorFunction(13))
							.ifPresent(new SwitchConsumer(fragment, 2, elapsed));
				}
			} else if (extras != null && Keys.EVENT_RAOP_SERVER_TRANSCODER_FINISHED.equals(s)) {
				// The finished result carries how many bytes were written. If nothing was written,
				// the document is deleted when the check allows it. Otherwise a long snackbar
				// reports the file size and offers deletion when allowed.
				if (!fragment.cancellation.isCanceled()) {
					View view = getView();
					if (view != null) {
						Context c = getContext();
						if (c != null) {
							RaopServer.TranscodeRequest result = (RaopServer.TranscodeRequest) extras.getParcelable(Keys.EXTRA_TRANSCODER_FINISHED_RESULT_KEY);
							Objects.requireNonNull(result);
							Runnable deleteAction = new TranscodeDeleteAction(fragment, 0, result);
							long bytesCopied = result.startOffset;
							Uri destinationUri = result.uri;
							if (bytesCopied == 0L) {
								if (FileChecks.canDelete(c, destinationUri, 4)) {
									deleteAction.run();
								}
							} else {
								Snackbar s2 = Snackbar.make(view, getString(R.string.snackbar_text_transcode_finished,
										Formatter.formatFileSize(c, bytesCopied)), Snackbar.LENGTH_LONG);
								if (FileChecks.canDelete(c, destinationUri, 4)) {
									s2.setAction(R.string.snackbar_action_delete, new ClickHandler(1, deleteAction));
								}
								s2.show();
							}
						}
					}
				}
			} else if (extras != null && Keys.EVENT_RAOP_SERVER_TRANSCODER_PRESET_CHANGED.equals(s)
					&& !fragment.cancellation.isCanceled()) {
				// Confirms a preset change only when the event carries a non-null preset string
				// and the view and context still exist.
				View view = getView();
				if (view != null && getContext() != null && extras.getString(Keys.EXTRA_TRANSCODER_PRESET_KEY) != null) {
					Snackbar.make(view, R.string.snackbar_text_transcoder_changed_preset, Snackbar.LENGTH_LONG).show();
				}
			}
		}

		/**
		 * True when either this callback was released or the fragment was destroyed.
		 */
		public final boolean isCancelled() {
			return Stream.of(cancellation, MainFragment.this.cancellation)
					.anyMatch(CancellationSignal::isCanceled);
		}
	}

	/**
	 * Gesture handling for the rewind and fast forward buttons. A long press starts a seek through
	 * a custom action, a confirmed single tap skips, and lifting the finger after a long press
	 * resumes playback. Any other touched view throws IllegalStateException.
	 */
	public abstract class TransportTouchListener extends GestureDetector.SimpleOnGestureListener implements View.OnTouchListener {
		/**
		 * Set by onLongPress and cleared when the gesture ends, so resume is sent only after a
		 * gesture that started a seek.
		 */
		public boolean longPressed;
		/** The view that was touched. */
		public final View touchedView;

		public TransportTouchListener(View touchedView) {
			this.touchedView = touchedView;
		}

		@Override
		public final void onLongPress(MotionEvent e) {
			longPressed = true;
			MainFragment fragment = MainFragment.this;
			View view = touchedView;
			String action;
			if (view == fragment.fastForwardButton) {
				action = Keys.ACTION_BEGIN_FAST_FORWARD;
			} else {
				if (view != fragment.rewindButton) {
					throw new IllegalStateException();
				}
				action = Keys.ACTION_BEGIN_REWIND;
			}
			MediaControllerCompat mediaController = fragment.getMediaController();
			if (PlaybackUtils.hasCustomAction(mediaController, action)) {
				Optional.of(mediaController)
						.map(new ValueExtractorFunction(18))
						.ifPresent(new SwitchConsumer(action, 3, view));
			}
		}

		/**
		 * Skips to the next or previous item only when the session offers that action; the base
		 * class result is returned.
		 */
		@Override
		public final boolean onSingleTapConfirmed(MotionEvent e) {
			MainFragment fragment = MainFragment.this;
			MediaControllerCompat mediaController = fragment.getMediaController();
			MediaControllerCompat.TransportControls transportControls = (MediaControllerCompat.TransportControls) Optional.ofNullable(mediaController)
					.map(new ValueExtractorFunction(19))
					.orElse(null);
			if (transportControls != null) {
				if (touchedView == fragment.fastForwardButton) {
					if (PlaybackUtils.hasFeature(mediaController, PlaybackStateCompat.ACTION_SKIP_TO_NEXT)) {
						transportControls.skipToNext();
					}
				} else {
					if (touchedView != fragment.rewindButton) {
						throw new IllegalStateException();
					}
					if (PlaybackUtils.hasFeature(mediaController, PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS)) {
						transportControls.skipToPrevious();
					}
				}
			}
			return super.onSingleTapConfirmed(e);
		}

		@Override
		public boolean onTouch(View v, MotionEvent ev) {
			// Up, cancel and pointer-up all end the gesture; resume is sent only when the session
			// lists the play-resume custom action.
			switch (ev.getAction()) {
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
			case MotionEvent.ACTION_POINTER_UP:
				// End a seek started by a long press
				if (longPressed) {
					longPressed = false;
					MediaControllerCompat mediaController = getMediaController();
					if (PlaybackUtils.hasCustomAction(mediaController, Keys.ACTION_PLAY_RESUME)) {
						OptionalHelper.dispatchAction(8, Optional.of(mediaController)
								.map(new SwitchFunction(20)));
					}
				}
				break;
			}
			// Never consume the event
			return false;
		}
	}

	/**
	 * Kinds of handler work. Each constant's ordinal is used as Message.what, and removeMessages
	 * with that ordinal cancels just that kind.
	 */
	public enum UpdateType {
		SHOW_SNACKBAR_TRANSCODER_RELEASING,
		PERIODIC_UPDATE_POSITION_SLIDER,
		PERIODIC_UPDATE_TRIAL_TIMER_TEXT_VIEW,
		PERIODIC_UPDATE_TRANSCODER_STATUS_TEXT_VIEW,
		DID_COMPLETE_WRITE_ART_IMAGE,
		SET_VOLUME,
		UPDATE_VIEWS_FOR_PAUSED_STATE,
	}

	/**
	 * Codes run from 1 to 9 in declaration order. updateStatusText passes the chosen constant on
	 * when updating the status icon.
	 */
	public enum StatusText {
		NONE(1),
		ERROR(2),
		FAST_FORWARDING(3),
		FAST_REWINDING(4),
		BUFFERING(5),
		CONNECTING_NO_CLIENTS(6),
		CONNECTING_ANY_CLIENTS(7),
		CONNECTING_ACTIONABLE(8),
		CONNECTED(9);

		public final int code;

		StatusText(int code) {
			this.code = code;
		}
	}

	/**
	 * The order matches the four icons added to the play-pause level list in setScene, where level
	 * n shows drawable n.
	 */
	public enum PlayPauseIcon {
		STATIC_PLAY(0),
		STATIC_PAUSE(1),
		ANIMATED_PLAY_PAUSE(2),
		ANIMATED_PAUSE_PLAY(3);

		public final int v;

		PlayPauseIcon(int v) {
			this.v = v;
		}
	}

	/**
	 * Copies the first Uri argument to targetUri through UriCopyTask, publishes the copied byte
	 * count as result 0 and returns it. targetUri must be set before the task runs, and further
	 * arguments are ignored.
	 */
	public static final class ArtWriteTask extends UriCopyTask {
		/** The document the art is written to. */
		public Uri targetUri;

		public ArtWriteTask(Context context, CancellationSignal s) {
			super(context, s);
		}

		@Override
		public final Long doInBackground(Uri... params) {
			long bytesCopied = super.doInBackground(params[0], targetUri);
			publishResult(0, bytesCopied);
			return Long.valueOf(bytesCopied);
		}
	}
}
