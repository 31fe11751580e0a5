/*
 * Hosts a RAOP audio receiver inside a media browser service and exposes it through one
 * MediaSessionCompat. RaopServer and DacpClient report events as messages on main-looper handlers,
 * and handleMessage turns each event into pushes of playback state, metadata, session extras or
 * shortcuts. The session controller's callback rebuilds the ongoing notification on each pushed
 * change, so the notification follows whatever the update methods last pushed. Controls flow the
 * other way: session transport calls, custom actions, string commands and broadcasts become DACP
 * remote commands, server operations or preference writes. Audio effects are kept as per-type
 * settings sessions plus live AudioEffect objects bound to the server's audio session id, and
 * refreshAudioEffects rebuilds them. onCreate builds the server, client and session before the
 * first pushes, and onDestroy hands serviceSignal to SignalConsumers(26) before teardown, while
 * the update methods return early once that signal is canceled.
 */
package com.dalrato.norviren.service;

import android.annotation.SuppressLint;
import android.app.ForegroundServiceStartNotAllowedException;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PorterDuff;
import android.media.AudioTrack;
import android.media.MediaFormat;
import android.media.MediaMetadata;
import android.media.audiofx.AudioEffect;
import android.media.session.MediaSession;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.BaseBundle;
import android.os.Build;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.OperationCanceledException;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.PowerManager;
import android.os.ResultReceiver;
import android.os.SystemClock;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.MediaDescriptionCompat;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.RatingCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.text.TextUtils;
import android.util.ArrayMap;
import android.util.Log;
import android.util.Pair;

import androidx.core.graphics.drawable.IconCompat;

import com.dalrato.norviren.R;
import com.dalrato.norviren.activity.MainActivity;
import com.dalrato.norviren.fragment.SettingsPreferenceFragment;
import com.revenuecat.purchases.CustomerInfo;
import com.revenuecat.purchases.Purchases;
import com.revenuecat.purchases.PurchasesError;
import com.revenuecat.purchases.interfaces.ReceiveCustomerInfoCallback;
import com.revenuecat.purchases.interfaces.UpdatedCustomerInfoListener;

import app.audio.effects.AudioEffectSession;
import app.audio.effects.BassBoostSettings;
import app.audio.effects.EqualizerSettings;
import app.audio.effects.KeepFirstMerger;
import app.audio.effects.LoudnessSettings;
import app.audio.effects.PresetReverbSettings;
import app.audio.effects.SettingsStore;
import app.audio.effects.VirtualizerSettings;

import app.callbacks.SwitchFunction;
import app.callbacks.CastFunction;
import app.callbacks.EntryFilters;
import app.callbacks.ActionConsumer;
import app.callbacks.ActionConsumer2;
import app.callbacks.SignalConsumers;
import app.callbacks.StringArrayFactories;
import app.callbacks.DispatchConsumer;

import app.callbacks2.ArrayFactory;
import app.callbacks2.PreferenceBundleWriter;
import app.callbacks2.ServiceSupplier;
import app.callbacks2.MessageHandlerCallback;
import app.callbacks2.ViewBinder;
import app.callbacks2.SupplierTasks;

import app.comparators.ActionComparators;
import app.compat.ApiCompat;

import app.config.ArgumentFunctions;
import config.Config;
import config.ConfigKey;
import app.config.ContextFunctions;
import app.config.ExceptionSuppliers;

import audio.AudioCapabilities;

import metadata.FilterPredicate;

import app.functions.ActionMaskFilter;
import app.functions.KeyFunctions;
import app.functions.LongUnboxers;
import app.functions.ServiceMappers;

import app.matchers.EqualsPredicates;

import app.media.ArtCacheWriter;
import app.media.BundleWriters;
import app.media.CloseClientsListener;
import app.media.ConnectListener;
import app.media.EffectFactory;
import app.media.IdFilters;
import app.media.InstallationIdSupplier;
import app.media.Keys;
import app.media.MapFunctions;
import app.media.MapLookups;
import app.media.MapPredicates;
import app.media.MessageCallbacks;
import app.media.MetadataBundleBuilder;
import app.media.NameSuppliers;
import app.media.RestartListener;
import app.media.ServiceActions;
import app.media.ServiceFunctions;
import app.media.ServiceSetups;
import app.media.SessionConsumers;
import app.media.SessionMappers;
import app.media.StateActionFilter;
import app.media.ValueMappers;
import app.media.ValuePredicates;

import app.prefs.PreferenceStore;

import app.telvinix.params.DmapTaggedParameter;
import app.telvinix.params.ImageParameter;
import app.telvinix.params.ProgressParameter;

import app.runnables.ListenerRunnables;
import app.runnables.ServiceRunnables;

import app.shortcuts.ShortcutClearer;
import app.shortcuts.ShortcutPublishTask;

import text.StringChecker;

import app.util.Ordinals;
import app.util.ServiceUtils;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.pm.ShortcutInfoCompat;
import androidx.collection.ArraySet;
import androidx.media.MediaBrowserServiceCompat;
import org.jboss.netty.channel.group.ChannelGroupFuture;
import org.jboss.netty.channel.group.DefaultChannelGroup;
import org.jboss.netty.channel.group.DefaultChannelGroupFuture;
import org.jboss.netty.handler.codec.http.HttpHeaders;
import org.javatuples.Triplet;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.LongStream;
import java.util.stream.Stream;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.jboss.netty.channel.ChannelFuture;

import org.jboss.netty.channel.ChannelException;

/**
 * Implements five listener interfaces besides being the browser service: app preferences, effect
 * enable-state changes, per-effect settings changes, preset store changes and purchase
 * customer-info updates.
 */
public final class RaopMediaBrowserService extends MediaBrowserServiceCompat implements PreferenceStore.PreferenceChangeListener,
        AudioEffect.OnEnableStatusChangeListener, AudioEffectSession.Listener, SettingsStore.Listener,
        UpdatedCustomerInfoListener {
    /**
     * Resolves to "RaopMediaBrowserService.notification-channel.ONGOING"; onCreate creates the
     * channel under this id from API 26 and the notification builder posts to it.
     */
    public static final String NOTIFICATION_CHANNEL_ID = TextUtils.join(".",
            new String[]{"RaopMediaBrowserService", "notification-channel", "ONGOING"});
    /**
     * Transport buttons the notification can carry, as PlaybackStateCompat action bits in button
     * order; onCreate pairs each bit with a name and icon, and notificationActions is sized from
     * this list.
     */
    public static final List<Long> TRANSPORT_ACTIONS;
    public static final Set<Long> COMPACT_VIEW_ACTIONS;
    /**
     * Delay of the trial-time message; case 13 of handleMessage queues the first one this long
     * after an unentitled stream starts.
     */
    public static final Duration TRIAL_UPDATE_INTERVAL;
    public androidx.media.app.NotificationCompat.MediaStyle mediaStyle;
    /**
     * Last registration error as (status, text), set by cases 1 and 2 and cleared when the session
     * becomes active. While the server is not connected, updatePlaybackState shows it as state 7
     * with first as the error code and second as the message. Pairs are compared by equality, so
     * an identical error does not push a second state.
     */
    public Pair<Integer, CharSequence> playbackError;
    /**
     * Clock time that goes with playbackPosition and becomes the update time of the playback
     * state; case 6 takes it from the progress parameter, or from elapsedRealtime when the
     * position is unknown.
     */
    public long positionUpdateTime;
    /**
     * Seek mode in progress. Only null, BEGIN_FAST_FORWARD and BEGIN_REWIND are valid:
     * updatePlaybackState throws IllegalStateException for any other value while connected and not
     * buffering.
     */
    public DacpClient.RemoteCommand activeSeekCommand;
    /**
     * Request headers of the current sender; isActiveClient compares their DACP-ID header with
     * discovered remotes. Case 12 sets and clears it, and deactivation in case 3 clears it.
     */
    public HttpHeaders activeClient;
    /**
     * Resolved remote-control endpoint of the current sender. Its presence unlocks transport
     * actions and DACP custom actions in updatePlaybackState, and sendRemoteCommand sends nothing
     * without it.
     */
    public RaopMediaBrowserService.ActiveDacpServerIdentifier activeServer;
    /**
     * Set by case 21 and cleared at the end of each full updatePlaybackState;
     * handlePositionMessage stops re-posting itself once it finds this false.
     */
    public boolean playbackStateUpdatePending;
    public RaopMediaBrowserService.ServiceReceiver receiver;
    public RaopServer server;
    public DacpClient dacpClient;
    /**
     * Set when focus change -2 paused the sender, so a later focus change 1 sends PLAY; cleared by
     * that resume and when a new stream starts in case 13.
     */
    public boolean resumeOnFocusGain;
    /**
     * Volume to give back to the server on focus change 1, then reset to null; null means nothing
     * to restore. Case 13 drops it when playback starts.
     */
    public Float duckedVolume;
    public File imageCacheDir;
    /**
     * elapsedRealtime of the last sync event (case 20), published next to the stream time as its
     * update time.
     */
    public long lastSyncTime;
    /**
     * Trial bookkeeping in elapsedRealtime millis. Case 13 resets both to the same instant when an
     * unentitled stream starts, and COMMAND_GET_TRIAL_STATUS derives the remaining time from their
     * difference.
     */
    public long trialStartTime;
    public long trialLastTime;
    public SettingsStore presetStore;
    public WifiManager.WifiLock wifiLock;
    public MediaSessionCompat mediaSession;
    /**
     * Custom actions keyed by action string, built once in onCreate and never changed afterwards;
     * updatePlaybackState, ServiceReceiver and the notification delete intent all look actions up
     * here. Null before onCreate.
     */
    public Map<String, PlaybackStateCompat.CustomAction> customActions;
    public MetadataBundleBuilder metadataBuilder;
    public NotificationCompat.Builder notificationBuilder;
    /**
     * One settings session per effect class, keyed by effect type UUID. refreshAudioEffects
     * removes types whose effect could not be created, and only onCreate fills the map.
     */
    public final ArrayMap<UUID, AudioEffectSession> effectSettings = new ArrayMap<>();
    /**
     * Capacity 6, one slot per transport action bit.
     */
    public final ArrayMap<Long, NotificationCompat.Action> notificationActions = new ArrayMap<>(RaopMediaBrowserService.TRANSPORT_ACTIONS.size());
    public final PlaybackStateCompat.Builder playbackStateBuilder = new PlaybackStateCompat.Builder();
    /**
     * Once canceled, updatePlaybackState, updateMetadata, updateSessionExtras, buildNotification
     * and updateDacpMonitoring return without doing anything. It is also the signal passed when
     * closing the server and when checking the remote connection.
     */
    public final CancellationSignal serviceSignal = new CancellationSignal();
    /**
     * Replaced by a fresh signal, after the old one is canceled, each time new artwork arrives or
     * an art clear is scheduled; so only the newest decode, cache write or queued clear holds an
     * uncanceled signal.
     */
    public CancellationSignal artSignal = new CancellationSignal();
    /**
     * Millis into the current item, or -1 when unknown; published as the playback state position
     * while the server is connected.
     */
    public long playbackPosition = -1L;
    /**
     * Whether the last posted notification had no actions; starts true. updateNotification
     * compares the new notification with it to choose between notify and a foreground restart.
     */
    public boolean notificationWithoutActions = true;
    /**
     * Type 1 resolves and follows the current sender's remote; type 2 is the listener
     * updateDacpMonitoring stops when monitoring is not wanted.
     */
    public final RaopMediaBrowserService.DeviceListener primaryDeviceListener = new RaopMediaBrowserService.DeviceListener(1);
    public final RaopMediaBrowserService.DeviceListener secondaryDeviceListener = new RaopMediaBrowserService.DeviceListener(2);
    /**
     * All four handlers run on the main looper, so their messages run one at a time together with
     * the lifecycle callbacks. serviceHandler carries the timer messages 3, 5 and 6, decoded art
     * as what 0 and connection-check results as what 1; the server posts to serverHandler and the
     * DACP client to dacpHandler.
     */
    public final Handler serviceHandler = new Handler(Looper.getMainLooper(), new MessageCallbacks(this, 0));
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    public final Handler serverHandler = new Handler(Looper.getMainLooper(), new MessageHandlerCallback(this, 1));
    public final Handler dacpHandler = new Handler(Looper.getMainLooper(), new MessageCallbacks(this, 1));
    // The same objects, under the names MessageCallbacks and its helpers read.
    public final CancellationSignal mCancelSignal = serviceSignal;
    public final Handler mServiceHandler = serviceHandler;
    public final Handler mImageHandler = serverHandler;
    public final RaopMediaBrowserService.DeviceListener mIpv4Discovery = primaryDeviceListener;
    public final ArrayMap<Long, NotificationCompat.Action> mMediaActions = notificationActions;
    public final MediaControllerCallback controllerCallback = new MediaControllerCallback();
    /**
     * Live platform effects keyed by type UUID and attached to the server's current audio session;
     * setAudioEffects replaces the whole set and releases the old effects.
     */
    public final ArrayMap<UUID, AudioEffect> audioEffects = new ArrayMap<>();
    // The same map, under the name app.callbacks.SwitchFunction reads.
    public final ArrayMap<UUID, AudioEffect> mAudioEffects = audioEffects;
    /**
     * Purchase entitlement: null until the first customer-info reply or after a fetch error, then
     * true or false. Null counts as not entitled for the trial timer and is left out of the
     * session extras.
     */
    public Boolean entitled = null;

    static {
        // The values are PlaybackStateCompat action bits; the same six bits and the same order are
        // used for the notification actions built in onCreate.
        Long skipPrevious = 16L;
        Long rewind = 8L;
        Long play = 4L;
        Long pause = 2L;
        Long fastForward = 64L;
        Long skipNext = 32L;
        TRANSPORT_ACTIONS = List.of(skipPrevious, rewind, play, pause, fastForward, skipNext);
        COMPACT_VIEW_ACTIONS = Set.of(skipPrevious, skipNext, play, pause);
        TRIAL_UPDATE_INTERVAL = Duration.ofSeconds(1L);
    }

    /**
     * Handles one event posted by the server, the DACP client or a timer. message.what indexes
     * ServiceUtils.messageTypes() and the ordinal of that entry picks the case. Returns false once
     * the service signal is canceled and true for every case that completes; the only other false
     * comes from the failed foreground start in case 3, and an ordinal above 21 throws
     * IllegalStateException.
     */
    public static boolean handleMessage(RaopMediaBrowserService service, Message message) {
        int what = message.what;
        ServiceUtils.messageTypes();
        boolean canceled = service.serviceSignal.isCanceled();
        // Serves both as the reported error code and as the handled result.
        int status = 0;
        if (!canceled) {
            // A what outside the messageTypes() array throws ArrayIndexOutOfBoundsException before
            // any case runs.
            int type = Ordinals.ordinal(ServiceUtils.messageTypes()[message.what]);
            Handler handler = service.serviceHandler;
            // Default error text, which stays in place when the registration error code is 3.
            int messageId = R.string.error_message_nsd_service_registration_failure_already_active;
            RaopMediaBrowserService.DeviceListener primaryListener = service.primaryDeviceListener;
            ProgressParameter progress = null;
            switch (type) {
                // Registration state change: only REGISTERED refreshes the extras, which publish
                // the registration state and service name.
                case 0:
                    {
                        Object obj = message.obj;
                        Objects.requireNonNull(obj);
                        if (obj == RaopServer.RegistrationState.REGISTERED) {
                            service.updateSessionExtras();
                        }
                        break;
                    }
                case 1:
                    {
                        Object obj = message.obj;
                        Objects.requireNonNull(obj);
                        int errorCode = ((RaopServer.ErrorInfo) obj).code;
                        // Error code to status and text: 0 gives the internal-error text, 3 keeps
                        // the already-active text, 4 the max-limit text and any other code the
                        // unknown text; status is 1 only for 0, 3 and 4. Example: code 4 gives (1,
                        // max-limit text), shown as state 7 with error code 1 while the server is
                        // not connected.
                        if (errorCode == 0 || errorCode == 3 || errorCode == 4) {
                            status = 1;
                        }
                        if (errorCode != 0) {
                            if (errorCode != 3) {
                                if (errorCode != 4) {
                                    messageId = R.string.error_message_unknown;
                                } else {
                                    messageId = R.string.error_message_nsd_service_registration_failure_max_limit_reached;
                                }
                            }
                        } else {
                            messageId = R.string.error_message_nsd_service_registration_failure_internal_error;
                        }
                        CharSequence text = service.getText(messageId);
                        Pair pair = Pair.create(status, text);
                        // An equal pair is skipped, so repeated identical failures do not push
                        // identical playback states.
                        if (Objects.equals(pair, service.playbackError)) {
                            break;
                        }
                        service.playbackError = pair;
                        service.updatePlaybackState();
                        break;
                    }
                case 2:
                    {
                        Object obj = message.obj;
                        Objects.requireNonNull(obj);
                        int errorCode = ((RaopServer.ErrorInfo) obj).code;
                        // Same mapping as case 1, applied to the second kind of registration
                        // failure.
                        if (errorCode == 0 || errorCode == 3 || errorCode == 4) {
                            status = 1;
                        }
                        if (errorCode != 0) {
                            if (errorCode != 3) {
                                if (errorCode != 4) {
                                    messageId = R.string.error_message_unknown;
                                } else {
                                    messageId = R.string.error_message_nsd_service_registration_failure_max_limit_reached;
                                }
                            }
                        } else {
                            messageId = R.string.error_message_nsd_service_registration_failure_internal_error;
                        }
                        CharSequence text = service.getText(messageId);
                        Pair pair = Pair.create(status, text);
                        if (Objects.equals(pair, service.playbackError)) {
                            break;
                        }
                        service.playbackError = pair;
                        service.updatePlaybackState();
                        break;
                    }
                case 3:
                    {
                        Object obj = message.obj;
                        Objects.requireNonNull(obj);
                        // Connection state change: ordinals 4 and above count as active, the same
                        // threshold updatePlaybackState uses. When activity does not change, only
                        // the final playback state update runs.
                        RaopServer.ConnectionState state = (RaopServer.ConnectionState) obj;
                        if (service.mediaSession == null) {
                            break;
                        }
                        boolean active;
                        if (state.ordinal() >= 4) {
                            active = true;
                        } else {
                            active = false;
                        }
                        if (active != service.mediaSession.isActive()) {
                            if (active) {
                                // Becoming active starts the service through ServiceRunnables(2)
                                // with an intent for this class.
                                Intent intent = new Intent(service, RaopMediaBrowserService.class);
                                ServiceRunnables startCommand = new ServiceRunnables(service, 2, intent);
                                if (Build.VERSION.SDK_INT < 31) {
                                    startCommand.run();
                                } else {
                                    try {
                                        startCommand.run();
                                    } catch (ForegroundServiceStartNotAllowedException e) {
                                        FirebaseCrashlytics.getInstance().recordException(e);
                                        MediaControllerCompat.TransportControls controls = (MediaControllerCompat.TransportControls) Optional
                                                .ofNullable(service.mediaSession.getController())
                                                .map(new SessionMappers(9)).orElse(null);
                                        PlaybackStateCompat.CustomAction action = (PlaybackStateCompat.CustomAction) Optional
                                                .ofNullable(service.customActions)
                                                .map(new ServiceMappers(23)).orElse(null);
                                        if (controls != null && action != null) {
                                            controls.sendCustomAction(action, null);
                                            break;
                                        }
                                        return status != 0;
                                    }
                                }
                                // Activation drops a pending registration error, so the state
                                // stops reporting error 7.
                                if (!Objects.equals(null, service.playbackError)) {
                                    service.playbackError = null;
                                    service.updatePlaybackState();
                                }
                                // The Wi-Fi lock is acquired on activation; the inactive branch
                                // hands it to ActionConsumer(23), and onDestroy releases it.
                                WifiManager.WifiLock lock = service.wifiLock;
                                if (lock != null) {
                                    lock.acquire();
                                }
                            } else {
                                // Deactivation stops the service and removes its notification,
                                // clears metadata through ActionConsumer(22), the seek mode, the
                                // remote and the sender, and hands the server to
                                // ServiceUtils.ifPresent(27). While the DACP client exists, each
                                // of the two listeners passing FilterPredicate(17) goes to
                                // ServiceActions(4).
                                service.stopSelf();
                                service.stopForeground(true);
                                Optional.ofNullable(service.metadataBuilder).ifPresent(new ActionConsumer(22));
                                service.updateMetadata();
                                service.setSeekCommand(null);
                                if (service.dacpClient != null) {
                                    Stream.of(new RaopMediaBrowserService.DeviceListener[]{primaryListener, service.secondaryDeviceListener})
                                            .filter(new FilterPredicate(17))
                                            .forEach(new ServiceActions(service, 4));
                                }
                                service.setActiveServer(null);
                                service.activeClient = null;
                                ServiceUtils.ifPresent(27, Optional.ofNullable(service.server));
                                Optional.ofNullable(service.wifiLock).ifPresent(new ActionConsumer(23));
                            }
                            // The session flag follows the computed activity; metadata is cleared
                            // when no stream remains, so an inactive session keeps no stale track.
                            MediaSessionCompat session = service.mediaSession;
                            session.setActive(active);
                            if (service.metadataBuilder != null && !service.hasActiveStream()) {
                                service.metadataBuilder.clear(true);
                                service.updateMetadata();
                            }
                        }
                        service.updatePlaybackState();
                        break;
                    }
                case 4:
                    {
                        // Client count changed: extras and state are refreshed and the dynamic
                        // shortcuts republished, with a close-all-clients shortcut only while the
                        // server reports more than zero clients and an empty array otherwise.
                        service.updateSessionExtras();
                        service.updatePlaybackState();
                        ArrayList list = new ArrayList<>();
                        if ((Long) Optional.ofNullable(service.server).map(new ServiceMappers(24)).orElse(0L) > 0L) {
                            ShortcutInfoCompat shortcut = new ShortcutInfoCompat.Builder(service, "close_all_clients")
                                    .setShortLabel(service.getText(R.string.shortcut_short_label_close_all_clients))
                                    .setLongLabel(service.getText(R.string.shortcut_long_label_close_all_clients))
                                    .setIcon(IconCompat.createWithResource(service, R.drawable.baseline_close_24))
                                    .setIntents(new Intent[]{new Intent(Keys.INTENT_CLOSE_ALL_CLIENTS, null, service, MainActivity.class)})
                                    .build();
                            list.add(shortcut);
                        }
                        new ShortcutPublishTask(service).execute((ShortcutInfoCompat[]) list.stream().toArray(new ArrayFactory(13)));
                        break;
                    }
                case 5:
                    {
                        // Focus change codes in arg1: -3 acts only below API 26, through
                        // ServiceActions(5); -2 pauses the sender and remembers to resume; -1
                        // pauses, or hands the server to ServiceUtils.ifPresent(28) when no DACP
                        // command could be sent; 1 restores a ducked volume and resumes if -2
                        // paused earlier; other codes are ignored.
                        int focusChange = message.arg1;
                        if (focusChange != -3) {
                            DacpClient.RemoteCommand pause = DacpClient.RemoteCommand.PAUSE;
                            if (focusChange != -2) {
                                if (focusChange != -1) {
                                    if (focusChange != 1) {
                                        break;
                                    }
                                    Float volume = service.duckedVolume;
                                    if (volume != null) {
                                        RaopServer current = service.server;
                                        if (current != null) {
                                            current.setVolumeOverride(volume);
                                        }
                                        service.duckedVolume = null;
                                    }
                                    if (service.resumeOnFocusGain) {
                                        service.resumeOnFocusGain = false;
                                        service.sendRemoteCommand(DacpClient.RemoteCommand.PLAY, null);
                                    }
                                    break;
                                }
                                // sendRemoteCommand returns null when no remote or no DACP client
                                // exists, the case this fallback covers.
                                if (service.sendRemoteCommand(pause, null) == null) {
                                    ServiceUtils.ifPresent(28, Optional.ofNullable(service.server));
                                }
                                break;
                            }
                            service.resumeOnFocusGain = true;
                            service.sendRemoteCommand(pause, null);
                            break;
                        }
                        if (Build.VERSION.SDK_INT < 26) {
                            Optional.ofNullable(service.server).ifPresent(new ServiceActions(service, 5));
                        }
                        break;
                    }
                case 6:
                    {
                        // Progress update; a parameter with a negative end is treated as no
                        // progress. Example: start 10.0 s, cur 12.5 s, end 190.0 s give position
                        // 2500 ms and duration 180000 ms; a cur before start clamps the position
                        // to 0.
                        ProgressParameter obj = (ProgressParameter) message.obj;
                        if (obj == null || !(obj.end < 0.0)) {
                            progress = obj;
                        }
                        if (progress == null) {
                            // Without progress the position becomes unknown (-1) at the current
                            // time; the break skips a second identical push within the same
                            // millisecond.
                            long elapsedRealtime = SystemClock.elapsedRealtime();
                            if (service.playbackPosition == -1L && service.positionUpdateTime == elapsedRealtime) {
                                break;
                            }
                            service.playbackPosition = -1L;
                            service.positionUpdateTime = elapsedRealtime;
                            service.updatePlaybackState();
                            break;
                        }
                        double current = progress.cur;
                        double start = progress.start;
                        long position = (long) (Math.max(0.0, current - start) * 1000.0);
                        long previousPosition = service.playbackPosition;
                        long updateTime = progress.updateTime;
                        // Position and duration are pushed separately, each only when it changed.
                        if (previousPosition != position || service.positionUpdateTime != updateTime) {
                            service.playbackPosition = position;
                            service.positionUpdateTime = updateTime;
                            service.updatePlaybackState();
                        }
                        long duration = (long) ((progress.end - start) * 1000.0);
                        MetadataBundleBuilder builder = service.metadataBuilder;
                        if (builder != null && duration != builder.duration) {
                            builder.duration = duration;
                            service.updateMetadata();
                        }
                        break;
                    }
                case 7:
                    {
                        float floatValue = (Float) message.obj;
                        if (floatValue >= AudioTrack.getMinVolume()) {
                            AudioTrack.getMaxVolume();
                        }
                        // Volume reported by a sender is stored as the client volume preference,
                        // and the extras are refreshed afterwards.
                        SharedPreferences.Editor editor = PreferenceStore.fromContext(service).prefs.edit();
                        editor.putFloat(PreferenceStore.PreferenceKey.RAOP_SERVER_CLIENT_VOLUME.keyName, floatValue);
                        editor.apply();
                        service.updateSessionExtras();
                        break;
                    }
                case 8:
                    {
                        Object obj = message.obj;
                        Objects.requireNonNull(obj);
                        if (obj instanceof ImageParameter) {
                            ImageParameter image = (ImageParameter) obj;
                            // New artwork cancels the current art signal, on which the previous
                            // decode and any queued clear were started, and installs a fresh one
                            // for this image.
                            service.artSignal.cancel();
                            service.artSignal = new CancellationSignal();
                            byte[] data = image.data;
                            // Empty image data is handled like a failed decode: handleArtMessage
                            // gets a null result and schedules the debounced art clear.
                            if (data.length == 0) {
                                Message artMessage = handler.obtainMessage(0, null);
                                try {
                                    service.handleArtMessage(artMessage);
                                } finally {
                                    artMessage.recycle();
                                }
                                break;
                            }
                            // Non-empty data is decoded by ArtworkDecodeTask as RGB_565 within a
                            // square bound taken from the config for the current audio
                            // capabilities; the result comes back on the service handler as what
                            // 0, the same what the empty-data path hands to handleArtMessage.
                            BitmapFactory.Options options = new BitmapFactory.Options();
                            options.inPreferredConfig = Bitmap.Config.RGB_565;
                            int dimension = (int) Config.getScaled(ConfigKey.IMAGE_TIMED_DATA_DECODED_BITMAP_DIMENSION,
                                    AudioCapabilities.current());
                            ArtworkDecodeTask decodeTask = new ArtworkDecodeTask(service,
                                    service.artSignal, dimension, dimension, options, image.contentType);
                            decodeTask.setResultHandler(0, handler);
                            decodeTask.execute(new byte[][]{data});
                            break;
                        }
                        // Anything other than image or DMAP-tagged data throws
                        // IllegalArgumentException; tagged metadata is merged into the builder and
                        // pushed, or dropped when no builder exists.
                        if (!(obj instanceof DmapTaggedParameter)) {
                            throw new IllegalArgumentException();
                        }
                        DmapTaggedParameter tagged = (DmapTaggedParameter) obj;
                        MetadataBundleBuilder builder = service.metadataBuilder;
                        if (builder == null) {
                            break;
                        }
                        builder.update(tagged);
                        service.updateMetadata();
                        break;
                    }
                case 9:
                    service.updateSessionExtras();
                    break;
                case 10:
                    service.updatePlaybackState();
                    break;
                case 11:
                    {
                        service.refreshAudioEffects();
                        break;
                    }
                case 12:
                    {
                        HttpHeaders obj = (HttpHeaders) message.obj;
                        // Sender change. Non-zero arg1: metadata goes to ServiceActions(6), the
                        // old remote is dropped, and headers passing FilterPredicate(18) become
                        // activeClient; if one is set and the primary listener is not discovering,
                        // the DACP client goes to ServiceActions(7). Zero arg1: metadata is
                        // cleared unless a remote is resolved, and the server goes to
                        // SessionConsumers(1).
                        if (message.arg1 != 0) {
                            status = 1;
                        }
                        if (status != 0) {
                            Optional.ofNullable(service.metadataBuilder).ifPresent(new ServiceActions(service, 6));
                            service.setActiveServer(null);
                            if ((service.activeClient = (HttpHeaders) Optional.ofNullable(obj).filter(new FilterPredicate(18)).orElse(null)) != null
                                    && !primaryListener.discovering) {
                                Optional.ofNullable(service.dacpClient).ifPresent(new ServiceActions(service, 7));
                            }
                        } else {
                            MetadataBundleBuilder builder = service.metadataBuilder;
                            if (builder != null && service.activeServer == null) {
                                builder.clear(true);
                            }
                            Optional.ofNullable(service.server).ifPresent(new SessionConsumers(1));
                        }
                        // Both paths end by dropping the seek mode, clearing metadata when no
                        // stream remains, pushing state and metadata and re-evaluating DACP
                        // monitoring for the new sender.
                        service.setSeekCommand(null);
                        if (service.metadataBuilder != null && !service.hasActiveStream()) {
                            service.metadataBuilder.clear(true);
                        }
                        service.updatePlaybackState();
                        service.updateMetadata();
                        service.updateDacpMonitoring();
                        break;
                    }
                case 13:
                    {
                        int started;
                        // Playback started (non-zero arg1) or stopped. A start forgets the focus
                        // state of the previous stream. Without entitlement a start sets both
                        // trial times to now and queues one what-6 message after
                        // TRIAL_UPDATE_INTERVAL (1 s) unless one is already queued, and a stop
                        // removes it.
                        if (message.arg1 != 0) {
                            started = 1;
                        } else {
                            started = 0;
                        }
                        if (started != 0) {
                            service.resumeOnFocusGain = false;
                            service.duckedVolume = null;
                        }
                        if (!(Boolean) Optional.ofNullable(service.entitled).orElse(Boolean.FALSE)) {
                            if (started == 0) {
                                handler.removeMessages(6);
                            } else {
                                service.trialStartTime = service.trialLastTime = SystemClock.elapsedRealtime();
                                if (!handler.hasMessages(6)) {
                                    handler.sendMessageDelayed(handler.obtainMessage(6), TRIAL_UPDATE_INTERVAL.toMillis());
                                }
                            }
                        }
                        service.updatePlaybackState();
                        break;
                    }
                case 14:
                    service.updatePlaybackState();
                    break;
                case 15:
                    {
                        // Transcoder start is forwarded to session clients as an event with no
                        // extras, then the state shows the new transcoding flag.
                        MediaSessionCompat session = service.mediaSession;
                        if (session != null) {
                            session.sendSessionEvent(Keys.EVENT_RAOP_SERVER_TRANSCODER_STARTED, null);
                        }
                        service.updatePlaybackState();
                        break;
                    }
                case 16:
                    Optional.ofNullable(service.mediaSession).ifPresent(new ActionConsumer(24));
                    break;
                case 17:
                    Optional.ofNullable(service.mediaSession).ifPresent(new SessionConsumers(0));
                    break;
                case 18:
                    {
                        // A transcode request from the server reaches session clients as a
                        // parcelable in EVENT_TRANSCODE_REQUEST; it is dropped when no session
                        // exists.
                        if (service.mediaSession == null) {
                            break;
                        }
                        Object obj = message.obj;
                        Objects.requireNonNull(obj);
                        RaopServer.TranscodeRequest request = (RaopServer.TranscodeRequest) obj;
                        Bundle bundle = new Bundle(1);
                        bundle.putParcelable(Keys.EXTRA_TRANSCODE_REQUEST, request);
                        service.mediaSession.sendSessionEvent(Keys.EVENT_TRANSCODE_REQUEST, bundle);
                        break;
                    }
                case 19:
                    // Latency event: device and user latency go into the bundle only when the
                    // server has them, so the event may carry either, both or neither.
                    if (service.server != null && service.mediaSession != null) {
                        Bundle bundle = new Bundle(2);
                        Optional.ofNullable(service.server.getDeviceLatency()).ifPresent(new BundleWriters(1, bundle));
                        Optional.ofNullable(service.server.getUserLatency()).ifPresent(new PreferenceBundleWriter(1, bundle));
                        service.mediaSession.sendSessionEvent(Keys.EVENT_LATENCY, bundle);
                    }
                    break;
                case 20:
                    // Sync event: stamps lastSyncTime, which updatePlaybackState publishes as the
                    // stream time's update time.
                    service.lastSyncTime = SystemClock.elapsedRealtime();
                    service.updatePlaybackState();
                    break;
                case 21:
                    {
                        // Rate-limited state push. The first request runs handlePositionMessage at
                        // once with arg1 set to the configured interval, which pushes and re-posts
                        // what 5 after that interval. Later requests only set the pending flag;
                        // the re-posted message pushes and re-posts while the flag is set, and
                        // ends the chain when it is clear. Example with 500 ms: requests at 0 and
                        // 100 ms give pushes at 0 and 500 ms, and the message at 1000 ms stops.
                        service.playbackStateUpdatePending = true;
                        if (handler.hasMessages(5)) {
                            break;
                        }
                        Message positionMessage = handler.obtainMessage(5,
                                (int) Config.getDuration(ConfigKey.RATE_LIMIT_RAOP_SERVICE_PLAYBACK_STATE).toMillis(), 0);
                        try {
                            service.handlePositionMessage(positionMessage);
                        } finally {
                            positionMessage.recycle();
                        }
                        break;
                    }
                default:
                    throw new IllegalStateException();
            }
            // Any case that finishes normally reports the message as handled.
            status = 1;
        }
        return status != 0;
    }

    public static void updateNotification(RaopMediaBrowserService service) {
        // Posts notification id 1 only while the service signal is uncanceled and the server
        // passes ValueMappers(0) then SessionMappers(13); a null from buildNotification posts
        // nothing.
        if (!service.serviceSignal.isCanceled()
                && (Boolean) Optional.ofNullable(service.server).map(new ValueMappers(0)).map(new SessionMappers(13)).orElse(Boolean.FALSE)) {
            Notification notification = service.buildNotification();
            if (notification != null) {
                boolean withoutActions;
                if (((Integer) Optional.ofNullable(notification.actions).map(new ValueMappers(1)).orElse(Integer.valueOf(0)))
                        .intValue() == 0) {
                    withoutActions = true;
                } else {
                    withoutActions = false;
                }
                // On API 28 and below, a change from a notification with actions to one with none
                // is posted by stopping and restarting the foreground state; every other change is
                // a plain notify on the same id.
                if (Build.VERSION.SDK_INT <= 28 && withoutActions && !service.notificationWithoutActions) {
                    service.stopForeground(true);
                    service.startForeground(1, notification);
                } else {
                    NotificationManagerCompat.from(service).notify(1, notification);
                }
                service.notificationWithoutActions = withoutActions;
            }
        }
    }

    public static String getServerName(Context context) {
        // Takes the stored server name, passes it through filters and mappers that use the invalid
        // name tokens joined by | as one pattern string, and falls back to ServiceSupplier(1) when
        // nothing survives.
        String configured = (String) PreferenceStore.fromContext(context)
                .findString(PreferenceStore.PreferenceKey.RAOP_SERVER_NAME, context).orElse(null);
        String pattern = TextUtils.join("|", RaopServer.INVALID_NAME_TOKENS);
        return (String) Stream.of(configured).filter(new ValuePredicates(10)).map(new ServiceMappers(26))
                .map(new ArgumentFunctions(pattern, 2))
                .filter(new FilterPredicate(19)).findFirst().orElseGet(new ServiceSupplier(context, 1));
    }

    public static String getDeviceName(Context context) {
        // Tries Build.MODEL first and then Build.BRAND through the same token pattern, returning
        // the first that survives; NameSuppliers(0) supplies a name when neither does.
        String pattern = TextUtils.join("|", RaopServer.INVALID_NAME_TOKENS);
        return (String) Stream.of(new String[]{Build.MODEL, Build.BRAND}).filter(new FilterPredicate(22))
                .map(new SessionMappers(15))
                .map(new ContextFunctions(9, pattern)).filter(new ValuePredicates(12)).findFirst()
                .orElseGet(new NameSuppliers(context, 0));
    }

    public final void updatePlaybackState() {
        // Rebuilds the whole playback state from the server, remote, seek and error fields and
        // pushes it to the session. Does nothing without a server or session or once the service
        // signal is canceled; a full run is the only place playbackStateUpdatePending is cleared.
        if (!serviceSignal.isCanceled() && server != null && mediaSession != null) {
            Bundle bundle = new Bundle(5);
            // Names of custom actions to attach, gathered below and resolved through customActions
            // at the end.
            ArrayList list = new ArrayList<>(((Integer) Optional.ofNullable(customActions).map(new ServiceMappers(21))
                    .orElse(Integer.valueOf(0))).intValue());
            int active;
            if (server.connectionState.ordinal() >= 4) {
                active = 1;
            } else {
                active = 0;
            }
            boolean playing = server.isPlaying();
            int errorCode;
            int state;
            long actions;
            CharSequence errorMessage;
            long position;
            long updateTime;
            // While connected: 8 before a stream connects, 6 while buffering, 4 or 5 in a DACP
            // seek mode, otherwise 3 when playing and 2 when paused; these are
            // PlaybackStateCompat's connecting, buffering, fast-forwarding, rewinding, playing and
            // paused states.
            if (active != 0) {
                if (!server.isStreamConnected()) {
                    state = 8;
                } else {
                    RaopServer current = server;
                    boolean buffering;
                    // buffering is read under the server's monitor, the same lock this class holds
                    // for the server's other mutable fields.
                    synchronized (current) {
                        buffering = current.buffering;
                    }
                    if (buffering) {
                        state = 6;
                    } else {
                        DacpClient.RemoteCommand seekCommand = activeSeekCommand;
                        if (seekCommand == null) {
                            state = playing ? 3 : 2;
                        } else if (seekCommand == DacpClient.RemoteCommand.BEGIN_FAST_FORWARD) {
                            state = 4;
                        } else {
                            if (seekCommand != DacpClient.RemoteCommand.BEGIN_REWIND) {
                                throw new IllegalStateException();
                            }
                            state = 5;
                        }
                    }
                }
                position = playbackPosition;
                updateTime = positionUpdateTime;
                // Close server is offered whenever connected; close all clients only with clients
                // or a resolved remote.
                list.add(Keys.CUSTOM_ACTION_CLOSE_SERVER);
                if (server.getClientCount() > 0L || activeServer != null) {
                    list.add(Keys.CUSTOM_ACTION_CLOSE_ALL_CLIENTS);
                }
                boolean transcoding = server.hasTranscoder();
                bundle.putBoolean(Keys.EXTRA_TRANSCODING, transcoding);
                // While transcoding, SessionMappers(8) and ServiceMappers(22) extract a value from
                // the transcode session, and PreferenceBundleWriter(2) writes it into the extras.
                if (transcoding) {
                    Optional.of(server.getTranscodeSession()).map(new SessionMappers(8)).map(new ServiceMappers(22))
                            .ifPresent(new PreferenceBundleWriter(2, bundle));
                }
                // Stream time and the last sync time are published only while playing.
                if (playing) {
                    bundle.putDouble(Keys.EXTRA_STREAM_TIME, server.getStreamTime());
                    bundle.putLong(Keys.EXTRA_STREAM_TIME_UPDATED, lastSyncTime);
                }
                actions = 0L;
                errorMessage = null;
                errorCode = 0;
            } else {
                // Not connected: position unknown, only action 16384 (prepare, which onPrepare
                // answers by opening the server), and state 7 with the stored code and text when a
                // registration error is pending, else state 0.
                Pair<Integer, CharSequence> error = playbackError;
                if (error == null) {
                    state = 0;
                    errorCode = 0;
                    errorMessage = null;
                } else {
                    errorCode = error.first.intValue();
                    errorMessage = playbackError.second;
                    state = 7;
                }
                actions = 16384L;
                position = -1L;
                updateTime = 0L;
            }
            RaopMediaBrowserService.ActiveDacpServerIdentifier identifier = activeServer;
            // With a resolved remote: pause (2) while connected and playing, else play (4), plus
            // 0x231 = 0x200 | 32 | 16 | 1, which holds skip next (32) and skip previous (16). If
            // the remote reports dacp.playingtime, 0x148 = 0x100 | 64 | 8 adds fast forward (64)
            // and rewind (8). Example: connected, playing, with playing time gives 2 | 0x231 |
            // 0x148 = 0x37B.
            if (identifier != null) {
                actions = ((active != 0 && playing ? 1 : 0) != 0 ? 2L : 4L) | 0x231L | actions;
                if (identifier.capableProperties.contains("dacp.playingtime")) {
                    actions |= 0x148L;
                }
                // A resolved remote always brings the begin-seek and resume custom actions;
                // play-pause depends on bit 0x200 and the three volume actions on dmcp.volume.
                list.addAll(List.of(Keys.CUSTOM_ACTION_BEGIN_FAST_FORWARD, Keys.CUSTOM_ACTION_BEGIN_REWIND,
                        Keys.CUSTOM_ACTION_PLAY_RESUME));
                if (0L != (0x200L & actions)) {
                    list.add(Keys.CUSTOM_ACTION_PLAY_PAUSE);
                }
                if (activeServer.capableProperties.contains("dmcp.volume")) {
                    list.addAll(List.of(Keys.CUSTOM_ACTION_MUTE_TOGGLE, Keys.CUSTOM_ACTION_VOLUME_DOWN,
                            Keys.CUSTOM_ACTION_VOLUME_UP));
                }
            }
            bundle.putString(Keys.EXTRA_SERVER_IDENTIFIER, server.identifier);
            bundle.size();
            // playbackStateBuilder is shared across calls and every field set here is overwritten
            // each time. Custom actions go on a copy built from the result, because
            // addCustomAction appends and the shared builder would keep collecting them across
            // calls.
            PlaybackStateCompat.Builder builder = playbackStateBuilder;
            builder.setState(state, position, 1.0F, updateTime).setActions(actions).setErrorMessage(errorCode, errorMessage)
                    .setExtras(bundle);
            PlaybackStateCompat playbackState = builder.build();
            if (customActions != null && !list.isEmpty()) {
                PlaybackStateCompat.Builder patchBuilder = new PlaybackStateCompat.Builder(playbackState);
                // ContextFunctions(8) turns each name into an action, ValuePredicates(8) filters
                // the results, and DispatchConsumer(21) adds each to the copy.
                list.stream().map(new ContextFunctions(8, this)).filter(new ValuePredicates(8))
                        .forEach(new DispatchConsumer(21, patchBuilder));
                playbackState = patchBuilder.build();
            }
            mediaSession.setPlaybackState(playbackState);
            playbackStateUpdatePending = false;
        }
    }

    @Override
    public final void onSettingChanged(AudioEffectSession settings, String key) {
        // Applies only the changed key to the live effect of that type, if one exists; errors the
        // effect raises are swallowed, so the stored setting stands even when the effect rejects
        // it.
        UUID type = settings.type;
        ArrayMap<UUID, AudioEffectSession> sessions = this.effectSettings;
        sessions.containsKey(type);
        AudioEffect effect = audioEffects.get(type);
        if (effect != null) {
            try {
                settings.apply(effect, Collections.singleton(key));
            } catch (IllegalStateException | IllegalArgumentException | UnsupportedOperationException e) {}
        }
        // A change of ENABLED recomputes the global AUDIO_EFFECTS_ENABLED preference as true when
        // any settings session passes ValuePredicates(9), then republishes the extras.
        if ("ENABLED".equals(key)) {
            boolean anyMatch = sessions.values().stream().anyMatch(new ValuePredicates(9));
            SharedPreferences.Editor editor = PreferenceStore.fromContext(this).prefs.edit();
            editor.putBoolean(PreferenceStore.PreferenceKey.AUDIO_EFFECTS_ENABLED.keyName, anyMatch);
            editor.apply();
            updateSessionExtras();
        }
    }

    /**
     * Forwards the preset name to session clients as EVENT_PRESET_CHANGED; ignored when no session
     * exists.
     */
    @Override
    public final void onPresetChanged(String presetName) {
        if (mediaSession == null) {
            return;
        }
        Bundle bundle = new Bundle(1);
        bundle.putString(Keys.EXTRA_PRESET_NAME, presetName);
        mediaSession.sendSessionEvent(Keys.EVENT_PRESET_CHANGED, bundle);
    }

    /**
     * Grants every caller a root with an empty id and no extras, with no check of package or uid.
     */
    @Override
    public final MediaBrowserServiceCompat.BrowserRoot onGetRoot(String clientPackageName, int clientUid, Bundle rootHints) {
        return new MediaBrowserServiceCompat.BrowserRoot("", null);
    }

    /**
     * Answers every parent id with a null result instead of a list, so the browse tree holds no
     * items.
     */
    @Override
    public final void onLoadChildren(String parentId, MediaBrowserServiceCompat.Result<List<MediaBrowserCompat.MediaItem>> result) {
        "".equals(parentId);
        result.sendResult(null);
    }

    /**
     * Builds the ongoing notification only from what the session controller reports (description,
     * playback state, extras), so it shows the values the update methods last pushed. Returns null
     * before onCreate creates the builder or once the service signal is canceled; the single
     * notificationBuilder is reused and mutated in place.
     */
    @SuppressLint("RestrictedApi")
    public final Notification buildNotification() {
        if (this.notificationBuilder != null && !serviceSignal.isCanceled()) {
            MediaControllerCompat controller = (MediaControllerCompat) Optional.ofNullable(mediaSession)
                    .map(new ValueMappers(5)).orElse(null);
            MediaDescriptionCompat description = (MediaDescriptionCompat) Optional.ofNullable(controller)
                    .map(new ValueMappers(8))
                    .map(new SessionMappers(19)).orElse(null);
            CharSequence title;
            CharSequence text;
            // The subtitle is used only when a title exists; with no title both fall back to
            // generic strings below.
            if (description == null) {
                title = null;
                text = null;
            } else {
                title = description.getTitle();
                if (title == null) {
                    text = null;
                } else {
                    text = description.getSubtitle();
                }
            }
            PlaybackStateCompat playbackState = (PlaybackStateCompat) Optional.ofNullable(controller)
                    .map(new ValueMappers(9)).orElse(null);
            String subText;
            if (playbackState != null) {
                Bundle extras = (Bundle) Optional.of(controller).map(new SessionMappers(20)).orElse(null);
                int state = playbackState.getState();
                int connected;
                // Connected means playing, paused, or state 8 while a remote is resolved.
                if (state != 3 && state != 2 && (state != 8 || activeServer == null)) {
                    connected = 0;
                } else {
                    connected = 1;
                }
                // Without a title: the connected-unknown title when connected, else the no-clients
                // title when the long ValueMappers(10) reads from the session extras is 0 and the
                // client-idle title otherwise.
                if (title == null) {
                    if (connected != 0) {
                        title = getText(R.string.notification_content_title_service_ongoing_open_connected_unknown);
                    } else {
                        title = getText(((Long) Optional.ofNullable(extras).map(new ValueMappers(10)).orElse(Long.valueOf(0L)))
                                .longValue() == 0L
                                ? R.string.notification_content_title_service_ongoing_open_connection_no_clients
                                : R.string.notification_content_title_service_ongoing_open_connection_client_idle);
                    }
                }
                if (text == null) {
                    text = getText(connected != 0
                            ? R.string.notification_content_text_service_ongoing_open_connected_unknown
                            : R.string.notification_content_text_service_ongoing_open_no_connection);
                }
                // Actions are cleared and rebuilt each time. Candidates in the order 16384, 1, 16,
                // 32, 8, 64, 4, 2 stay when set in the state's action mask, allowed by
                // StateActionFilter for the current state and present in notificationActions, then
                // are sorted by ActionComparators(1).
                NotificationCompat.Builder builder = this.notificationBuilder;
                builder.clearActions();
                Stream stream = LongStream.of(16384L, 1L, 16L, 32L, 8L, 64L, 4L, 2L)
                        .filter(new ActionMaskFilter(1, playbackState.getActions()))
                        .filter(new StateActionFilter(state)).boxed();
                ArrayMap<Long, NotificationCompat.Action> actions = this.notificationActions;
                Objects.requireNonNull(actions);
                long[] shownActions = stream.filter(new MapPredicates(actions, 1)).sorted(new ActionComparators(1))
                        .mapToLong(new LongUnboxers(1)).toArray();
                Stream shownStream = LongStream.of(shownActions).boxed();
                Objects.requireNonNull(actions);
                // Each shown action goes to ServiceActions(10), and the same array of bits goes to
                // the media style through DispatchConsumer(22).
                shownStream.map(new MapLookups(actions, 1)).forEach(new ServiceActions(this, 10));
                Optional.ofNullable(mediaStyle).ifPresent(new DispatchConsumer(22, shownActions));
                // Sub text joins the client name (only when connected) and the server name with
                // the client-server delimiter; names ValuePredicates(14) rejects are skipped, and
                // a result without text becomes null.
                String serverName = (String) Optional.ofNullable(extras).map(new SessionMappers(17)).orElse(null);
                CharSequence clientName = connected != 0
                        ? (CharSequence) Optional.ofNullable(playbackState.getExtras()).map(new ValueMappers(6)).orElse(null) : null;
                subText = TextUtils.join(getText(R.string.delimiter_client_server),
                        Stream.of(new CharSequence[]{clientName, serverName}).filter(new ValuePredicates(14))
                                .collect(Collectors.toList()));
                if (!StringChecker.hasText(subText)) {
                    subText = null;
                }
            } else {
                subText = null;
            }
            // Small icon level is 1 when the server passes ValueMappers(7), else 0.
            int iconLevel = ((Boolean) Optional.ofNullable(server).map(new ValueMappers(7)).orElse(Boolean.FALSE)).booleanValue()
                    ? 1 : 0;
            Bitmap bitmap = (Bitmap) Optional.ofNullable(description).map(new SessionMappers(18)).orElse(null);
            NotificationCompat.Builder builder = this.notificationBuilder;
            builder.setContentTitle(title);
            builder.setContentText(text);
            builder.setSubText(subText);
            // Below API 27 a large icon over the compat maximum is scaled down keeping its aspect
            // ratio and rounding up. Example: 1024x512 with a 256x256 maximum gives scale
            // min(0.25, 0.5) = 0.25 and 256x128; Math.max(1, ...) keeps a zero dimension from
            // dividing by zero.
            if (bitmap != null && Build.VERSION.SDK_INT < 27) {
                Resources resources = getResources();
                int maxWidth = resources.getDimensionPixelSize(R.dimen.compat_notification_large_icon_max_width);
                int maxHeight = resources.getDimensionPixelSize(R.dimen.compat_notification_large_icon_max_height);
                if (bitmap.getWidth() > maxWidth || bitmap.getHeight() > maxHeight) {
                    double scale = Math.min((double) maxWidth / Math.max(1, bitmap.getWidth()),
                            (double) maxHeight / Math.max(1, bitmap.getHeight()));
                    bitmap = Bitmap.createScaledBitmap(bitmap, (int) Math.ceil(bitmap.getWidth() * scale),
                            (int) Math.ceil(bitmap.getHeight() * scale), true);
                }
            }
            builder.setLargeIcon(bitmap);
            builder.setSmallIcon(R.drawable.ll_speaker_24, iconLevel);
            Notification notification;
            notification = builder.build();
            return notification;
        }
        return null;
    }

    public final boolean hasActiveStream() {
        // False without a server, else what ServiceFunctions(1) computes for it; callers clear the
        // metadata when this is false.
        return (Boolean) Optional.ofNullable(server).map(new ServiceFunctions(this, 1)).orElse(Boolean.FALSE);
    }

    /**
     * Nothing to push when the preset list changes; the list is read on demand through
     * COMMAND_GET_PRESETS.
     */
    public final void onPresetsChanged() {}

    /**
     * The preferences were cleared: everything read from them is pushed again.
     */
    @Override
    public final void onRefresh() {
        // refreshAudioEffects already republishes the extras when the live effects change, so they
        // are pushed here only when it returns false.
        if (!refreshAudioEffects()) {
            updateSessionExtras();
        }
    }

    /**
     * True only when a sender is known and its DACP-ID header, mapped by SessionMappers(21),
     * equals dacpId; a missing header gives false. DeviceListener uses this to choose which
     * discovered remote to resolve.
     */
    public final boolean isActiveClient(String dacpId) {
        HttpHeaders client = activeClient;
        return client != null && dacpId.equals((String) Optional.ofNullable(client.get("DACP-ID")).map(new SessionMappers(21)).orElse(null));
    }

    /**
     * Queues one command to the resolved remote and returns the running task, or null when there
     * is no remote or no DACP client; the focus-loss and volume paths use that null to fall back.
     */
    public final CommandSendTask sendRemoteCommand(DacpClient.RemoteCommand command, Object argument,
            String... arguments) {
        if ((activeServer != null && dacpClient != null ? 1 : 0) == 0) {
            return null;
        }
        return (CommandSendTask) new CommandSendTask(dacpClient, activeServer)
                .execute(new CommandSendTask.CommandRequest[]{new CommandSendTask.CommandRequest(command,
                argument, arguments)});
    }

    /**
     * Receives a decoded artwork result, or null for empty data, and either installs it in the
     * metadata or schedules a debounced art clear.
     */
    public final void handleArtMessage(Message message) {
        int what = message.what;
        serviceSignal.isCanceled();
        ArtworkDecodeTask.DecodedArtwork obj = (ArtworkDecodeTask.DecodedArtwork) message.obj;
        Bitmap bitmap = (Bitmap) Optional.ofNullable(obj).map(new ServiceMappers(19)).orElse(null);
        // When SessionMappers(7) then ServiceMappers(20) report true for the result, the bitmap
        // only goes to ActionConsumer(21) and the metadata is left unchanged.
        if ((Boolean) Optional.ofNullable(obj).map(new SessionMappers(7)).map(new ServiceMappers(20)).orElse(Boolean.FALSE)) {
            Optional.ofNullable(bitmap).ifPresent(new ActionConsumer(21));
            return;
        }
        // A bitmap with a metadata builder becomes the ART value together with its key, and the
        // metadata is pushed. Non-empty raw bytes are then written to the image cache with the
        // decode's own signal, the one the next artwork cancels.
        if (bitmap != null) {
            MetadataBundleBuilder builder = metadataBuilder;
            if (builder != null) {
                String key = obj.key;
                Bundle values = builder.values;
                values.putParcelable("android.media.metadata.ART", bitmap);
                values.putCharSequence(Keys.METADATA_ART_KEY, key);
                updateMetadata();
                byte[] data = obj.data;
                if (data.length > 0 && imageCacheDir != null) {
                    Object extensions = ArtCacheWriter.MIME_EXTENSIONS;
                    File dir = imageCacheDir;
                    String artKey = obj.key;
                    CancellationSignal signal = obj.signal;
                    new ArtCacheWriter(signal, dir, artKey).execute(new byte[][]{data});
                }
                return;
            }
        }
        // No bitmap or no builder: clear after the configured debounce; a burst of empty images
        // therefore ends in one clear.
        scheduleArtClear(Config.getDuration(ConfigKey.RAOP_SERVICE_IMAGE_PARAMETER_DECODED_CLEAR_EMPTY_ART_DEBOUNCE_DELAY));
    }

    /**
     * Runs one rate-limited state push (see case 21 of handleMessage). Does nothing unless a push
     * is pending; after pushing it re-posts the same what with the same interval in arg1, and an
     * interval of 0 or less makes it a single push.
     */
    public final void handlePositionMessage(Message message) {
        int what = message.what;
        serviceSignal.isCanceled();
        if (!playbackStateUpdatePending) {
            return;
        }
        int interval = message.arg1;
        updatePlaybackState();
        if (interval <= 0) {
            return;
        }
        // Re-post with the same interval to keep updating while pending.
        Handler target = message.getTarget();
        target.sendMessageDelayed(target.obtainMessage(message.what, interval, 0), interval);
    }

    @Override
    public final void onCreate() {
        // Builds the parts in dependency order: metadata builder, server, DACP client, session,
        // actions, receiver, channel, notification builder, effect sessions and purchase listener;
        // the first pushes come last because each update method needs the session and server.
        super.onCreate();
        Object metadataLock = MetadataBundleBuilder.LOCK;
        Resources resources = getResources();
        metadataBuilder = new MetadataBundleBuilder(resources);
        Object serverTag = RaopServer.TAG;
        PreferenceStore store = PreferenceStore.fromContext(this);
        PreferenceStore.PreferenceKey idKey = PreferenceStore.PreferenceKey.FIREBASE_INSTALLATION_ID;
        // The server identifier is the stored installation id when it passes both filters, else
        // one from InstallationIdSupplier; its US-ASCII bytes are cut or zero-padded to exactly 6.
        // Example: "abc" gives a, b, c and three zero bytes; "abcdefgh" gives abcdef.
        byte[] identifier = Arrays.copyOf(((String) Optional.ofNullable(store.prefs.getString(idKey.keyName, null))
                .filter(new FilterPredicate(20))
                .filter(new IdFilters(0)).orElseGet(new InstallationIdSupplier(store))).getBytes(StandardCharsets.US_ASCII), 6);
        Handler handler = serverHandler;
        server = new RaopServer(this, identifier, handler);
        PreferenceStore preferenceStore = PreferenceStore.fromContext(this);
        RaopServer current = server;
        // User latency settings go into the server before any connection; the enabled flag is
        // written under the server's monitor and the stored seconds, when present, go to
        // ServiceSetups(0).
        boolean userLatencyEnabled = preferenceStore.getBoolean(PreferenceStore.PreferenceKey.USER_LATENCY_ENABLED, this);
        synchronized (current) {
            current.userLatencyEnabled = userLatencyEnabled;
        }
        preferenceStore.findFloat(PreferenceStore.PreferenceKey.USER_LATENCY_SECONDS).ifPresent(new ServiceSetups(this, 0));
        Object clientTag = DacpClient.TAG;
        Handler clientHandler = dacpHandler;
        dacpClient = new DacpClient(this, clientHandler);
        (mediaSession = new MediaSessionCompat(this, "RaopMediaBrowserService")).setPlaybackState(playbackStateBuilder.build());
        // Session callbacks run on serviceHandler, the main looper, in line with handleMessage.
        mediaSession.setCallback(new RaopMediaBrowserService.SessionCallback(), serviceHandler);
        Intent intent = new Intent(this, MainActivity.class);
        // Tapping the session opens MainActivity; the notification reuses this intent as its
        // content intent.
        PendingIntent activity = PendingIntent.getActivity(getApplicationContext(), 0, intent, 201326592);
        mediaSession.setSessionActivity(activity);
        MediaSessionCompat.Token token = mediaSession.getSessionToken();
        // setSessionToken needs a non-null token, so the service stops here rather than run
        // without one.
        if (token == null) {
            throw new IllegalArgumentException("Session token may not be null");
        }
        setSessionToken(token);
        // Pairs each transport action bit with its name and icon, in TRANSPORT_ACTIONS order;
        // ServiceSetups(1) consumes each triplet.
        Triplet[] transportSpecs = new Triplet[6];
        Long skipPrevious = 16L;
        Integer skipPreviousName = R.string.action_name_skip_previous;
        Integer skipPreviousIcon = R.drawable.baseline_skip_previous_24;
        transportSpecs[0] = new Triplet<>(skipPrevious, skipPreviousName, skipPreviousIcon);
        Long rewind = 8L;
        Integer rewindName = R.string.action_name_fast_rewind;
        Integer rewindIcon = R.drawable.baseline_replay_5_24;
        transportSpecs[1] = new Triplet<>(rewind, rewindName, rewindIcon);
        Long play = 4L;
        Integer playName = R.string.action_name_play;
        Integer playIcon = R.drawable.baseline_play_arrow_24;
        transportSpecs[2] = new Triplet<>(play, playName, playIcon);
        Long pause = 2L;
        Integer pauseName = R.string.action_name_pause;
        Integer pauseIcon = R.drawable.baseline_pause_24;
        transportSpecs[3] = new Triplet<>(pause, pauseName, pauseIcon);
        Long fastForward = 64L;
        Integer fastForwardName = R.string.action_name_fast_forward;
        Integer fastForwardIcon = R.drawable.baseline_forward_5_24;
        transportSpecs[4] = new Triplet<>(fastForward, fastForwardName, fastForwardIcon);
        Long skipNext = 32L;
        Integer skipNextName = R.string.action_name_skip_next;
        Integer skipNextIcon = R.drawable.baseline_skip_next_24;
        transportSpecs[5] = new Triplet<>(skipNext, skipNextName, skipNextIcon);
        Stream.of(transportSpecs).forEach(new ServiceSetups(this, 1));
        notificationActions.size();
        TRANSPORT_ACTIONS.size();
        // Nine custom actions with names and icons; specs FilterPredicate(12) rejects are left
        // out, Map.ofEntries rejects duplicate action names, and the resulting map cannot be
        // modified.
        Triplet[] customSpecs = new Triplet[9];
        String closeServer = Keys.CUSTOM_ACTION_CLOSE_SERVER;
        Integer closeServerName = R.string.custom_action_name_close_server;
        Integer closeServerIcon = R.drawable.baseline_close_24;
        customSpecs[0] = new Triplet<>(closeServer, closeServerName, closeServerIcon);
        String closeAllClients = Keys.CUSTOM_ACTION_CLOSE_ALL_CLIENTS;
        Integer closeAllClientsName = R.string.custom_action_name_close_all_clients;
        Integer closeAllClientsIcon = R.drawable.baseline_close_24;
        customSpecs[1] = new Triplet<>(closeAllClients, closeAllClientsName, closeAllClientsIcon);
        String beginFastForward = Keys.CUSTOM_ACTION_BEGIN_FAST_FORWARD;
        Integer beginFastForwardName = R.string.custom_action_name_begin_fast_forward;
        Integer beginFastForwardIcon = R.drawable.baseline_fast_forward_24;
        customSpecs[2] = new Triplet<>(beginFastForward, beginFastForwardName, beginFastForwardIcon);
        String beginRewind = Keys.CUSTOM_ACTION_BEGIN_REWIND;
        Integer beginRewindName = R.string.custom_action_name_begin_rewind;
        Integer beginRewindIcon = R.drawable.baseline_fast_rewind_24;
        customSpecs[3] = new Triplet<>(beginRewind, beginRewindName, beginRewindIcon);
        String playResume = Keys.CUSTOM_ACTION_PLAY_RESUME;
        Integer playResumeName = R.string.custom_action_name_play_resume;
        Integer playResumeIcon = R.drawable.baseline_play_arrow_24;
        customSpecs[4] = new Triplet<>(playResume, playResumeName, playResumeIcon);
        String muteToggle = Keys.CUSTOM_ACTION_MUTE_TOGGLE;
        Integer muteToggleName = R.string.custom_action_name_mute_toggle;
        Integer muteToggleIcon = R.drawable.baseline_close_24;
        customSpecs[5] = new Triplet<>(muteToggle, muteToggleName, muteToggleIcon);
        String playPause = Keys.CUSTOM_ACTION_PLAY_PAUSE;
        Integer playPauseName = R.string.custom_action_name_play_pause;
        Integer playPauseIcon = R.drawable.baseline_close_24;
        customSpecs[6] = new Triplet<>(playPause, playPauseName, playPauseIcon);
        String volumeDown = Keys.CUSTOM_ACTION_VOLUME_DOWN;
        Integer volumeDownName = R.string.custom_action_name_volume_down;
        Integer volumeDownIcon = R.drawable.baseline_volume_down_24;
        customSpecs[7] = new Triplet<>(volumeDown, volumeDownName, volumeDownIcon);
        String volumeUp = Keys.CUSTOM_ACTION_VOLUME_UP;
        Integer volumeUpName = R.string.custom_action_name_volume_up;
        Integer volumeUpIcon = R.drawable.baseline_volume_up_24;
        customSpecs[8] = new Triplet<>(volumeUp, volumeUpName, volumeUpIcon);
        this.customActions = Map.ofEntries((Map.Entry[]) Stream.of(customSpecs).map(new ServiceFunctions(this, 0))
                .filter(new FilterPredicate(12))
                .toArray(new ArrayFactory(11)));
        // The receiver hears becoming-noisy, screen on, screen off and the close-server action
        // string itself, which the notification delete intent below broadcasts.
        IntentFilter filter = new IntentFilter();
        Stream.of(new String[]{"android.media.AUDIO_BECOMING_NOISY", "android.intent.action.SCREEN_ON",
                "android.intent.action.SCREEN_OFF", closeServer}).forEach(new DispatchConsumer(19, filter));
        RaopMediaBrowserService.ServiceReceiver serviceReceiver = new RaopMediaBrowserService.ServiceReceiver();
        receiver = serviceReceiver;
        int sdk = Build.VERSION.SDK_INT;
        // From API 26 the three-argument registerReceiver is used, with flag 4 from API 33 and 0
        // below.
        if (sdk >= 26) {
            registerReceiver(serviceReceiver, filter, sdk >= 33 ? 4 : 0);
        } else {
            registerReceiver(serviceReceiver, filter);
        }
        String channelId = RaopMediaBrowserService.NOTIFICATION_CHANNEL_ID;
        // The ongoing channel is silent and shows no badge; channels only exist from API 26.
        if (sdk >= 26) {
            NotificationChannel channel = ApiCompat.createNotificationChannel(channelId,
                    getText(R.string.notification_channel_name_service_ongoing));
            channel.setDescription(getString(R.string.notification_channel_description_service_ongoing));
            channel.setShowBadge(false);
            channel.setSound(null, null);
            NotificationManagerCompat manager = NotificationManagerCompat.from(this);
            if (sdk >= 26) {
                manager.createNotificationChannel(channel);
            }
        }
        // Registering controllerCallback keeps the notification in step: each pushed state,
        // metadata or extras rebuilds it.
        MediaControllerCompat controller = mediaSession.getController();
        controller.registerCallback(controllerCallback);
        // The close-server action must exist in customActions or ExceptionSuppliers(7) throws,
        // since the delete intent is built from it.
        PlaybackStateCompat.CustomAction closeAction = (PlaybackStateCompat.CustomAction) Optional.ofNullable(this.customActions)
                .map(new ArgumentFunctions(closeServer, 1)).orElseThrow(new ExceptionSuppliers(7));
        Map<String, PlaybackStateCompat.CustomAction> actions = this.customActions;
        if (actions != null) {
            actions.containsKey(closeAction.getAction());
        }
        // Swiping the notification away broadcasts the close-server action to this package;
        // ServiceReceiver's default branch turns it into the session custom action, and
        // onCustomAction closes the server.
        String closeActionName = closeAction.getAction();
        Intent deleteIntent = new Intent(closeActionName);
        deleteIntent.setPackage(getPackageName());
        PendingIntent broadcast = PendingIntent.getBroadcast(this, 0, deleteIntent, 335544320);
        androidx.media.app.NotificationCompat.MediaStyle style = new androidx.media.app.NotificationCompat.MediaStyle();
        style.setMediaSession(mediaSession.getSessionToken());
        mediaStyle = style;
        // The builder is kept and updated in place by buildNotification; its content intent is the
        // session activity.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, channelId);
        builder.setContentIntent(controller.getSessionActivity());
        builder.setCategory("transport");
        builder.setDeleteIntent(broadcast);
        builder.setVisibility(1);
        builder.setShowWhen(false);
        builder.setStyle(mediaStyle);
        builder.setPriority(-1);
        notificationBuilder = builder;
        // Subscribes to app preference changes; onSharedPreferenceChanged hands each one to
        // ServiceUtils.dispatchPreferenceChange.
        preferenceStore.prefs.registerOnSharedPreferenceChangeListener(this);
        // One settings session per effect class; each goes through ServiceActions(1) and is keyed
        // by KeyFunctions(28), and Collectors.toMap throws if two sessions share a key.
        Map map = Stream.of(new AudioEffectSession[]{new EqualizerSettings(this), new BassBoostSettings(this),
                new VirtualizerSettings(this), new LoudnessSettings(this),
                new PresetReverbSettings(this)}).peek(new ServiceActions(this, 1))
                .collect(Collectors.toMap(new KeyFunctions(28), new ServiceMappers(15)));
        ArrayMap<UUID, AudioEffectSession> sessions = this.effectSettings;
        sessions.putAll(map);
        sessions.values();
        // Adding this service as the first listener makes the store subscribe to its own
        // preferences; adding it twice throws IllegalStateException. onDestroy undoes both steps.
        SettingsStore settingsStore = new SettingsStore(this);
        this.presetStore = settingsStore;
        ArraySet listeners = settingsStore.listeners;
        if (!listeners.add(this)) {
            throw new IllegalStateException();
        }
        if (listeners.size() == 1) {
            settingsStore.preferences.registerOnSharedPreferenceChangeListener(settingsStore);
        }
        Context applicationContext = getApplicationContext();
        // ServiceActions(0) receives the WifiManager when the system provides one.
        Optional.ofNullable((WifiManager) ContextCompat.getSystemService(applicationContext, WifiManager.class))
                .ifPresent(new ServiceActions(this, 0));
        File cacheDir = getCacheDir();
        // Cached artwork lives in cache/images; COMMAND_GET_CACHED_ART reads the first art- file
        // there.
        imageCacheDir = new File(cacheDir, "images");
        // Entitlement comes from the purchase SDK: the listener covers later updates and the
        // initial fetch sets entitled right away. A fetch error resets it to null, refreshing the
        // extras only when the value changes.
        Purchases sharedInstance = Purchases.getSharedInstance();
        sharedInstance.setUpdatedCustomerInfoListener(this);
        sharedInstance.getCustomerInfo(new ReceiveCustomerInfoCallback() {
            @Override
            public final void onError(PurchasesError error) {
                RaopMediaBrowserService service = RaopMediaBrowserService.this;
                if (!Objects.equals(null, service.entitled)) {
                    service.entitled = null;
                    service.updateSessionExtras();
                }
            }

            @Override
            public final void onReceived(CustomerInfo info) {
                RaopMediaBrowserService.this.onReceived(info);
            }
        });
        // First push of all session data, now that every part exists.
        updatePlaybackState();
        updateMetadata();
        updateSessionExtras();
        refreshAudioEffects();
    }

    @Override
    public final void onDestroy() {
        // Tears down in a fixed order: the signals, every pending handler message, the Wi-Fi lock,
        // shortcuts, preference and settings listeners, live effects, the session, the DACP client
        // and finally the server, whose close is awaited on the calling thread.
        super.onDestroy();
        Purchases.getSharedInstance().removeUpdatedCustomerInfoListener();
        // SignalConsumers(26) handles both the service signal and the current art signal.
        Stream.of(new CancellationSignal[]{serviceSignal, artSignal}).forEach(new SignalConsumers(26));
        serviceHandler.removeCallbacksAndMessages(null);
        mainHandler.removeCallbacksAndMessages(null);
        serverHandler.removeCallbacksAndMessages(null);
        dacpHandler.removeCallbacksAndMessages(null);
        imageCacheDir = null;
        WifiManager.WifiLock lock = this.wifiLock;
        if (lock != null) {
            lock.release();
            this.wifiLock = null;
        }
        new ShortcutClearer(this).execute(new Void[0]);
        SettingsStore store = this.presetStore;
        if (store != null) {
            ArraySet<SettingsStore.Listener> listeners = store.listeners;
            // Removal mirrors onCreate: a listener that was never added throws
            // IllegalStateException, and the last listener to leave unsubscribes the store from
            // its preferences.
            if (!listeners.remove(this)) {
                throw new IllegalStateException();
            }
            if (listeners.isEmpty()) {
                store.preferences.unregisterOnSharedPreferenceChangeListener(store);
            }
            this.presetStore = null;
        }
        PreferenceStore.fromContext(this).prefs.unregisterOnSharedPreferenceChangeListener(this);
        ArrayMap<UUID, AudioEffectSession> sessions = this.effectSettings;
        // The same listener rule applies to every effect settings session before the map is
        // emptied.
        for (AudioEffectSession session : sessions.values()) {
            ArraySet listeners = session.listeners;
            if (!listeners.remove(this)) {
                throw new IllegalStateException();
            }
            if (listeners.isEmpty()) {
                session.preferences.unregisterOnSharedPreferenceChangeListener(session);
            }
        }
        sessions.clear();
        RaopMediaBrowserService.ServiceReceiver serviceReceiver = receiver;
        if (serviceReceiver != null) {
            unregisterReceiver(serviceReceiver);
            receiver = null;
        }
        // Passing the empty set releases every live effect and detaches this service as their
        // enable-status listener.
        setAudioEffects(Collections.emptySet());
        audioEffects.isEmpty();
        MediaSessionCompat session = mediaSession;
        if (session != null) {
            // The callback is detached and the controller goes to ServiceActions(2) before the
            // session is released.
            session.setCallback(null, null);
            Optional.ofNullable(mediaSession.getController()).ifPresent(new ServiceActions(this, 2));
            session.release();
            mediaSession = null;
        }
        notificationBuilder = null;
        mediaStyle = null;
        metadataBuilder = null;
        // Listeners passing FilterPredicate(13) go to ServiceActions(3), then the client's
        // executor is shut down and its HTTP resources released.
        if (dacpClient != null) {
            Stream.of(new RaopMediaBrowserService.DeviceListener[]{primaryDeviceListener, secondaryDeviceListener})
                    .filter(new FilterPredicate(13)).forEach(new ServiceActions(this, 3));
            DacpClient client = dacpClient;
            client.executor.shutdown();
            client.httpClient.releaseExternalResources();
            dacpClient = null;
        }
        RaopServer current = server;
        if (current != null) {
            ((DefaultChannelGroupFuture) current.close(null)).awaitUninterruptibly();
            RaopServer closing = server;
            closing.executor.shutdown();
            closing.codecFactory.releaseExternalResources();
            server = null;
        }
    }

    @Override
    public final void onEnableStatusChange(AudioEffect effect, boolean enabled) {
        // An effect toggled from elsewhere only changes the published list of enabled effects, so
        // the extras are refreshed.
        UUID type = effect.getDescriptor().type;
        audioEffects.containsKey(type);
        updateSessionExtras();
    }

    @Override
    public final void onReceived(CustomerInfo info) {
        // Entitlement is ServiceMappers(17) then SessionMappers(3) applied to the entitlements,
        // false when that yields nothing; extras are pushed only when the value changes.
        Boolean active = (Boolean) Optional.of(info.getEntitlements()).map(new ServiceMappers(17)).map(new SessionMappers(3))
                .orElse(Boolean.FALSE);
        if (!Objects.equals(active, entitled)) {
            entitled = active;
            updateSessionExtras();
        }
    }

    @Override
    public final void onSharedPreferenceChanged(SharedPreferences preferences, String key) {
        ServiceUtils.dispatchPreferenceChange(this, preferences, key);
    }

    @Override
    public final int onStartCommand(Intent intent, int flags, int startId) {
        // Returns 1 for every start and ignores the intent and flags; all work arrives through the
        // session, handlers and receiver.
        return 1;
    }

    /**
     * Opens current.rtspServer on address under the server's monitor: the service signal goes to
     * ActionConsumer(27), a registration listener carrying the current server name is installed,
     * the state becomes OPENING and binding starts asynchronously. Throws IllegalStateException
     * without a server; callers catch OperationCanceledException and ChannelException.
     */
    public final ChannelFuture connectToAddress(InetSocketAddress address) {
        if (server == null) {
            throw new IllegalStateException();
        }
        String name = getServerName(this);
        RaopServer current = server;
        CancellationSignal signal = serviceSignal;
        ChannelFuture future;
        synchronized (current) {
            Optional.ofNullable(signal).ifPresent(new ActionConsumer(27));
            current.rtspServer.setParentHandler(current.new RegistrationSessionListener(name));
            current.setConnectionState(RaopServer.ConnectionState.OPENING);
            future = current.rtspServer.bindAsync(address);
        }
        return future;
    }

    @Override
    public final void onPreferenceChanged(SharedPreferences preferences, PreferenceStore.PreferenceKey key) {
        // Key ordinal 0 is handled as a server name change and ordinal 8 as an effect switch
        // change; other keys are ignored here.
        int ordinal = key.ordinal();
        if (ordinal != 0) {
            if (ordinal == 8 && !refreshAudioEffects()) {
                updateSessionExtras();
            }
        } else if (!serviceSignal.isCanceled() && server != null && !Objects.equals(getServerName(this), server.serviceName)) {
            // A name that differs from the one the server advertises restarts the server only when
            // its state ordinal is 2 or more, no clients are connected and no remote is resolved,
            // so a running stream is not cut. Restart failures are swallowed, and clients get the
            // name-changed event either way.
            if ((server.connectionState.ordinal() >= 2 ? 1 : 0) != 0 && server.getClientCount() == 0L && activeServer == null) {
                try {
                    restartServer();
                } catch (OperationCanceledException | ChannelException e) {}
            }
            MediaSessionCompat session = mediaSession;
            if (session != null) {
                session.sendSessionEvent(Keys.EVENT_SERVER_NAME_CHANGED, null);
            }
        }
    }

    /**
     * Debounced art clear: cancels the current art signal, installs a new one and replaces any
     * queued what-3 message with one that carries the new signal after duration. Two calls within
     * the delay leave a single clear.
     */
    public final void scheduleArtClear(Duration duration) {
        artSignal.cancel();
        artSignal = new CancellationSignal();
        Handler handler = serviceHandler;
        handler.removeMessages(3);
        handler.sendMessageDelayed(handler.obtainMessage(3, artSignal), duration.toMillis());
    }

    /**
     * A closed server is bound again directly on port 5000; any other state is closed with the
     * service signal, and RestartListener takes over when the close completes. Throws
     * IllegalStateException without a server.
     */
    public final void restartServer() {
        RaopServer current = server;
        if (current == null) {
            throw new IllegalStateException();
        }
        if (current.connectionState == RaopServer.ConnectionState.CLOSED) {
            new DefaultChannelGroupFuture(new DefaultChannelGroup(), Collections.singleton(connectToAddress(new InetSocketAddress(5000))));
            return;
        }
        if (current == null) {
            throw new IllegalStateException();
        }
        ChannelGroupFuture closeFuture = current.close(serviceSignal);
        RestartListener listener = new RestartListener(this);
        closeFuture.addListener(listener);
    }

    /**
     * An equal identifier is ignored, so setting the same remote twice pushes nothing. Clearing
     * the remote also ends any seek mode, and metadata is cleared when no stream remains.
     */
    public final void setActiveServer(RaopMediaBrowserService.ActiveDacpServerIdentifier identifier) {
        if (Objects.equals(activeServer, identifier)) {
            return;
        }
        activeServer = identifier;
        if (identifier == null) {
            setSeekCommand(null);
        }
        updatePlaybackState();
        if (metadataBuilder != null && !hasActiveStream()) {
            metadataBuilder.clear(true);
            updateMetadata();
        }
    }

    /**
     * Stores the seek mode and pushes the state only when it changes.
     */
    public final void setSeekCommand(DacpClient.RemoteCommand command) {
        if (command != null) {
            Stream.of(new DacpClient.RemoteCommand[]{DacpClient.RemoteCommand.BEGIN_FAST_FORWARD,
                    DacpClient.RemoteCommand.BEGIN_REWIND}).anyMatch(new EqualsPredicates(4, command));
        }
        if (Objects.equals(command, activeSeekCommand)) {
            return;
        }
        activeSeekCommand = command;
        updatePlaybackState();
    }

    /**
     * Replaces the live effects with effects, compared as a set with the current values; an equal
     * set returns false and releases nothing. Otherwise each old effect loses its listener and is
     * released, the map is rebuilt keyed by SessionMappers(4), the extras are pushed and true is
     * returned.
     */
    public final boolean setAudioEffects(Set effects) {
        ArrayMap<UUID, AudioEffect> map = audioEffects;
        if (Objects.equals(effects, new HashSet<>(map.values()))) {
            return false;
        }
        for (AudioEffect effect : map.values()) {
            effect.setEnableStatusListener(null);
            effect.release();
        }
        map.clear();
        map.putAll((Map) effects.stream().collect(Collectors.toMap(new SessionMappers(4), new ServiceMappers(18))));
        updateSessionExtras();
        return true;
    }

    /**
     * Starts a connection check of the resolved remote when the PowerManager value from
     * ValueMappers(11) is true (true too when no PowerManager exists), a sender and remote are
     * known and the server fails ServiceMappers(27); the result arrives on serviceHandler as what
     * 1. Otherwise the secondary listener's discovery is stopped if running. Screen on and off
     * re-run this.
     */
    public final void updateDacpMonitoring() {
        if (dacpClient != null) {
            CancellationSignal signal = serviceSignal;
            if (!signal.isCanceled()) {
                if ((Boolean) Optional.ofNullable((PowerManager) ContextCompat.getSystemService(this, PowerManager.class))
                        .map(new ValueMappers(11)).orElse(Boolean.TRUE) && activeClient != null && activeServer != null
                        && !(Boolean) Optional.ofNullable(server).map(new ServiceMappers(27)).orElse(Boolean.FALSE)) {
                    ConnectionCheckTask task = new ConnectionCheckTask(dacpClient, signal);
                    task.setResultHandler(1, serviceHandler);
                    task.execute(new DacpClient.ServerIdentifier[]{activeServer});
                } else {
                    DacpClient.ServiceDiscoveryListener listener = secondaryDeviceListener;
                    if (listener.discovering) {
                        dacpClient.stopDiscovery(listener);
                    }
                }
            }
        }
    }

    /**
     * Recomputes the live effects from the server's audio session id and the global switch and
     * installs them through setAudioEffects, returning its result; false without a server. Id 0 or
     * a disabled switch installs the empty set, releasing every effect.
     */
    public final boolean refreshAudioEffects() {
        RaopServer current = server;
        if (current == null) {
            return false;
        }
        int audioSessionId;
        synchronized (current) {
            audioSessionId = current.status;
        }
        Set effects;
        if ((audioSessionId != 0 && PreferenceStore.fromContext(this).getBoolean(PreferenceStore.PreferenceKey.AUDIO_EFFECTS_ENABLED, this)
                ? 1 : 0) == 0) {
            effects = Collections.emptySet();
        } else {
            ArrayMap sessions = this.effectSettings;
            // EffectFactory creates one effect per settings session on this audio session and
            // records the sessions it could not serve in failed; results FilterPredicate(16)
            // rejects are dropped.
            ArraySet failed = new ArraySet<>(sessions.size());
            effects = (Set) sessions.values().stream().map(new EffectFactory(this, audioSessionId, failed))
                    .filter(new FilterPredicate(16))
                    .collect(Collectors.toSet());
            // Failed sessions are looked up, passed to ServiceSetups(2) when ValuePredicates(7)
            // allows, and removed from effectSettings; since only onCreate fills that map, their
            // types stay out of the extras until the service is created again.
            if (!failed.isEmpty()) {
                failed.stream().allMatch(new MapPredicates(sessions, 0));
                failed.stream().map(new MapLookups(sessions, 0)).filter(new ValuePredicates(7))
                        .forEach(new ServiceSetups(this, 2));
                sessions.removeAll(failed);
                updateSessionExtras();
            }
        }
        return setAudioEffects(effects);
    }

    /**
     * Publishes the facts clients read: entitlement when known, service name, registration state,
     * client count, the global effect switch, every effect type, the enabled ones and the volume.
     * Expects a server whenever a session exists; with a null server requireNonNull throws
     * NullPointerException.
     */
    public final void updateSessionExtras() {
        if (mediaSession != null && !serviceSignal.isCanceled()) {
            Bundle bundle = new Bundle(8);
            PreferenceStore store = PreferenceStore.fromContext(this);
            Optional.ofNullable(entitled).ifPresent(new BundleWriters(0, bundle));
            String serviceNameKey = Keys.EXTRA_SERVICE_NAME;
            RaopServer current = server;
            Objects.requireNonNull(current);
            bundle.putString(serviceNameKey, current.serviceName);
            bundle.putString(Keys.EXTRA_REGISTRATION_STATE, server.registrationState.name());
            bundle.putLong(Keys.EXTRA_CLIENT_COUNT, server.getClientCount());
            bundle.putBoolean(Keys.EXTRA_AUDIO_EFFECTS_ENABLED,
                    store.getBoolean(PreferenceStore.PreferenceKey.AUDIO_EFFECTS_ENABLED, this));
            String typesKey = Keys.EXTRA_AUDIO_EFFECT_TYPES;
            ArrayMap<UUID, AudioEffectSession> sessions = this.effectSettings;
            bundle.putStringArray(typesKey,
                    (String[]) sessions.keySet().stream().map(new KeyFunctions(29))
                            .toArray(new StringArrayFactories(12)));
            // Enabled effects come from the live effects when the server passes SessionMappers(0),
            // else from the settings sessions.
            Stream stream = ((Boolean) Optional.ofNullable(server).map(new SessionMappers(0)).orElse(Boolean.FALSE)).booleanValue()
                    ? audioEffects.entrySet().stream().filter(new FilterPredicate(14)).map(new SessionMappers(1))
                    : sessions.entrySet().stream().filter(new FilterPredicate(15)).map(new SessionMappers(2));
            bundle.putStringArray(Keys.EXTRA_ENABLED_AUDIO_EFFECTS,
                    (String[]) stream.map(new ServiceMappers(16)).toArray(new ArrayFactory(12)));
            // Volume is the first client volume passing ValuePredicates(6), else what
            // SupplierTasks(4) gets from the preference store; it is clamped to 0..1 and truncated
            // to a percent. Example: 0.755 gives 75, 1.3 gives 100.
            Float volume = (Float) server.getClientVolumes().filter(new ValuePredicates(6)).findFirst()
                    .orElseGet(new SupplierTasks(4, store));
            if (volume != null) {
                bundle.putInt(Keys.EXTRA_VOLUME, (int) (Math.max(0.0F, Math.min(1.0F, volume.floatValue())) * 100.0F));
            }
            bundle.size();
            mediaSession.setExtras(bundle);
        }
    }

    /**
     * Copies every value of the metadata builder into a new MediaMetadataCompat using the type
     * MetadataBundleBuilder.KEY_TYPES declares for each key. A key with no declared type throws
     * NullPointerException and any other type IllegalStateException; nothing happens without a
     * builder or session or after the service signal is canceled.
     */
    public final void updateMetadata() {
        if (metadataBuilder != null && mediaSession != null && !serviceSignal.isCanceled()) {
            MetadataBundleBuilder source = metadataBuilder;
            MediaMetadataCompat.Builder builder = new MediaMetadataCompat.Builder();
            Bundle values = source.values;
            Iterator<String> iterator = values.keySet().iterator();
            Bundle target;
            while (true) {
                boolean hasNext = iterator.hasNext();
                boolean flag = false;
                if (!hasNext) {
                    break;
                }
                String key = iterator.next();
                Class type = MetadataBundleBuilder.KEY_TYPES.get(key);
                Objects.requireNonNull(type);
                if (type == Bitmap.class) {
                    builder.putBitmap(key, (Bitmap) values.getParcelable(key));
                    continue;
                }
                if (type == Long.class) {
                    builder.putLong(key, values.getLong(key));
                    continue;
                }
                Object rating = null;
                if (type == RatingCompat.class) {
                    RatingCompat parcelable = (RatingCompat) values.getParcelable(key);
                    // A key the metadata schema types as something else cannot carry a rating. The
                    // same check guards the String and CharSequence branches.
                    // The platform Rating is built once and cached on the compat object. A
                    // negative value gives an unrated Rating of the same style.
                    builder.putRating(key, parcelable);
                    continue;
                }
                if (type == String.class) {
                    String string = values.getString(key);
                    builder.putString(key, string);
                    continue;
                }
                if (type != CharSequence.class) {
                    throw new IllegalStateException();
                }
                CharSequence charSequence = values.getCharSequence(key);
                builder.putText(key, charSequence);
            }
            // The duration kept on the builder, which progress updates set, is used only when the
            // values carry none.
            if (!values.containsKey("android.media.metadata.DURATION")) {
                builder.putLong("android.media.metadata.DURATION", source.duration);
            }
            MediaMetadataCompat metadata = builder.build();
            mediaSession.setMetadata(metadata);
            return;
        }
    }

    /**
     * Discovery callbacks for DACP remotes; type 1 is the primary listener that resolves the
     * current sender's remote, type 2 the secondary one. Found and lost services are handled by
     * work posted to mainHandler, so it runs on the main looper with the rest of the service
     * state.
     */
    public final class DeviceListener extends DacpClient.ServiceDiscoveryListener {
        public final int type;

        public DeviceListener(int type) {
            this.type = type;
        }

        @Override
        public final void onStartDiscoveryFailed(String serviceType, int errorCode) {
            // A failed start is posted to mainHandler as ListenerRunnables(7) wrapped by
            // ServiceRunnables(4).
            ListenerRunnables runnable = new ListenerRunnables(7, this);
            RaopMediaBrowserService.this.mainHandler.post(new ServiceRunnables(this, 4, runnable));
        }

        /**
         * Stop failures are ignored.
         */
        @Override
        public final void onStopDiscoveryFailed(String serviceType, int errorCode) {}

        /**
         * The primary listener resolves the remote of the connected sender; the resolved service
         * reaches MessageCallbacks(1), which makes it the active DACP server.
         */
        @Override
        protected final void onServiceFound(DacpClient.DacpServiceInfo dacpInfo) {
            RaopMediaBrowserService service = RaopMediaBrowserService.this;
            service.mainHandler.post(() -> {
                DacpClient client = service.dacpClient;
                // Only the primary listener resolves, only while the service signal is uncanceled
                // and only for a remote whose id matches the current sender's DACP-ID.
                if (type == 1 && client != null && !service.serviceSignal.isCanceled() && service.isActiveClient(dacpInfo.dacpId)) {
                    client.nsdManager.resolveService(dacpInfo.serviceInfo, new ServiceResolveListener(client, dacpInfo));
                }
            });
        }

        /**
         * A lost remote that is the active DACP server is dropped.
         */
        @Override
        protected final void onServiceLost(DacpClient.DacpServiceInfo dacpInfo) {
            RaopMediaBrowserService service = RaopMediaBrowserService.this;
            service.mainHandler.post(() -> {
                ActiveDacpServerIdentifier server = service.activeServer;
                // Services are matched by name, so losing a service with another name leaves the
                // resolved remote in place.
                if (server != null && Objects.equals(server.serviceInfo.getServiceName(), dacpInfo.serviceInfo.getServiceName())) {
                    service.setActiveServer(null);
                }
            });
        }
    }

    /**
     * Every extras, metadata or playback state change on the session rebuilds and reposts the
     * notification.
     */
    public final class MediaControllerCallback extends MediaControllerCompat.Callback {
        public MediaControllerCallback() {
            String[] parts = new String[2];
            parts[0] = "RaopMediaBrowserService";
            parts[1] = MediaControllerCallback.class.getSimpleName();
            TextUtils.join(".", parts);
        }

        @Override
        public final void onExtrasChanged(Bundle bundle) {
            RaopMediaBrowserService.updateNotification(RaopMediaBrowserService.this);
        }

        @Override
        public final void onMetadataChanged(MediaMetadataCompat metadata) {
            RaopMediaBrowserService.updateNotification(RaopMediaBrowserService.this);
        }

        @Override
        public final void onPlaybackStateChanged(PlaybackStateCompat state) {
            RaopMediaBrowserService.updateNotification(RaopMediaBrowserService.this);
        }
    }

    /**
     * A resolved remote plus the DACP properties it reported; updatePlaybackState looks for
     * dacp.playingtime and dmcp.volume here to offer seeking and volume actions.
     */
    public static final class ActiveDacpServerIdentifier extends DacpClient.ServerIdentifier {
        public final ArraySet<String> capableProperties = new ArraySet<>(2);

        public ActiveDacpServerIdentifier(String name, DacpClient.DacpServiceInfo endpoint) {
            super(name, endpoint);
        }

        @Override
        public final String toString() {
            return "ActiveDACPServerIdentifier{fCapableProperties=" + capableProperties + "}";
        }
    }

    public final class SessionCallback extends MediaSessionCompat.Callback {
        public final RaopMediaBrowserService service = RaopMediaBrowserService.this;

        /**
         * Maps seven custom action strings to DACP commands for onCustomAction; close server and
         * close all clients are handled apart from this map.
         */
        public final Map<String, DacpClient.RemoteCommand> customCommands = Map.of(Keys.CUSTOM_ACTION_BEGIN_FAST_FORWARD,
                DacpClient.RemoteCommand.BEGIN_FAST_FORWARD, Keys.CUSTOM_ACTION_BEGIN_REWIND,
                DacpClient.RemoteCommand.BEGIN_REWIND, Keys.CUSTOM_ACTION_PLAY_RESUME,
                DacpClient.RemoteCommand.PLAY_RESUME, Keys.CUSTOM_ACTION_PLAY_PAUSE,
                DacpClient.RemoteCommand.PLAY_PAUSE, Keys.CUSTOM_ACTION_MUTE_TOGGLE,
                DacpClient.RemoteCommand.MUTE_TOGGLE, Keys.CUSTOM_ACTION_VOLUME_DOWN,
                DacpClient.RemoteCommand.VOLUME_DOWN, Keys.CUSTOM_ACTION_VOLUME_UP,
                DacpClient.RemoteCommand.VOLUME_UP);

        /**
         * Dispatches string commands from session clients. Replies go through receiver only when
         * it is not null, with 1 for success and 0 for failure where the command reports an
         * outcome.
         */
        @Override
        public final void onCommand(String command, Bundle bundle, ResultReceiver receiver) {
            // COMMAND_SET_VOLUME without a server sends no reply at all, and a bundle failing
            // ValueMappers(12) gets 0. Otherwise the percent is clamped to 0..100 and applied as a
            // local override; example 150 becomes 100 and volume 1.0. With a resolved remote it is
            // sent as dmcp.volume, otherwise it is stored as the client volume preference.
            boolean equals = Keys.COMMAND_SET_VOLUME.equals(command);
            int result = 0;
            File noFile = null;
            if (equals) {
                RaopMediaBrowserService service = RaopMediaBrowserService.this;
                if (service.server != null) {
                    if (!(Boolean) Optional.ofNullable(bundle).map(new ValueMappers(12)).orElse(Boolean.FALSE)) {
                        if (receiver != null) {
                            receiver.send(0, null);
                        }
                    } else {
                        int percent = Math.max(0, Math.min(100, bundle.getInt(Keys.EXTRA_VOLUME)));
                        float volume = percent / 100.0F;
                        service.server.setVolumeOverride(volume);
                        service.updateSessionExtras();
                        CommandSendTask task;
                        if ((service.activeServer != null && service.dacpClient != null ? 1 : 0) == 0) {
                            task = null;
                        } else {
                            String argument = DacpClient.encodeQueryParam("dmcp.volume", Integer.toString(percent));
                            task = service.sendRemoteCommand(DacpClient.RemoteCommand.SET_PROPERTY, null, argument);
                        }
                        if (task == null) {
                            SharedPreferences.Editor editor = PreferenceStore.fromContext(service).prefs.edit();
                            editor.putFloat(PreferenceStore.PreferenceKey.RAOP_SERVER_CLIENT_VOLUME.keyName, volume);
                            editor.apply();
                        }
                        if (receiver != null) {
                            receiver.send(1, null);
                        }
                    }
                }
            } else if (Keys.COMMAND_SET_AUDIO_EFFECTS_ENABLED.equals(command)) {
                // The global switch is written only when the key is present, and only then is the
                // result 1.
                if (bundle != null) {
                    String enabledKey = Keys.EXTRA_AUDIO_EFFECTS_ENABLED;
                    if (bundle.containsKey(enabledKey)) {
                        boolean enabled = bundle.getBoolean(enabledKey);
                        SharedPreferences.Editor editor = PreferenceStore.fromContext(RaopMediaBrowserService.this).prefs.edit();
                        editor.putBoolean(PreferenceStore.PreferenceKey.AUDIO_EFFECTS_ENABLED.keyName, enabled);
                        editor.apply();
                        result = 1;
                    }
                }
                if (receiver != null) {
                    receiver.send(result, null);
                }
            } else if (Keys.COMMAND_APPLY_AUDIO_EFFECT_SETTINGS.equals(command)) {
                // Each key of the settings bundle is converted by SessionMappers(27), filtered,
                // and matched to its settings session; PreferenceBundleWriter(4) applies the
                // settings. The reply is 1 whenever a settings bundle arrived, even if no key
                // matched.
                Bundle settings = (Bundle) Optional.ofNullable(bundle).map(new ValueMappers(18)).orElse(null);
                if (settings != null) {
                    Stream stream = settings.keySet().stream().map(new SessionMappers(27)).filter(new FilterPredicate(23));
                    ArrayMap<UUID, AudioEffectSession> sessions = RaopMediaBrowserService.this.effectSettings;
                    Objects.requireNonNull(sessions);
                    stream.map(new MapFunctions(sessions, 0)).filter(new FilterPredicate(24)).forEach(new PreferenceBundleWriter(4, settings));
                }
                if (receiver != null) {
                    receiver.send(settings != null ? 1 : result, null);
                }
            } else if (Keys.COMMAND_GET_AUDIO_EFFECT_SETTINGS.equals(command)) {
                if (receiver != null) {
                    // Requested types pass through ValueMappers(16) and a lookup in
                    // effectSettings, and unknown ones are dropped. The reply maps each type's
                    // UUID string to the bundle SwitchFunction(8) builds; a missing type list
                    // gives 0 and no bundle.
                    String[] types = (String[]) Optional.ofNullable(bundle).map(new SessionMappers(26)).orElse(null);
                    if (types == null) {
                        receiver.send(0, null);
                    } else {
                        Stream stream = Stream.of(types).map(new ValueMappers(16)).filter(new ValuePredicates(16));
                        ArrayMap<UUID, AudioEffectSession> sessions = RaopMediaBrowserService.this.effectSettings;
                        Objects.requireNonNull(sessions);
                        Map map = (Map) stream.map(new MapLookups(sessions, 2)).filter(new ValuePredicates(17))
                                .collect(Collectors.toMap(new ValueMappers(17), new SwitchFunction(8, this)));
                        Bundle settings = new Bundle(map.size());
                        for (Map.Entry entry : (Set<Map.Entry>) map.entrySet()) {
                            UUID key = (UUID) entry.getKey();
                            Bundle value = (Bundle) entry.getValue();
                            settings.putBundle(key.toString(), value);
                        }
                        receiver.send(1, settings);
                    }
                }
            } else if (Keys.COMMAND_GET_PRESETS.equals(command)) {
                if (receiver != null) {
                    // No preset store gives an empty array, still with result 1.
                    String[] presets = (String[]) Optional.ofNullable(RaopMediaBrowserService.this.presetStore)
                            .map(new ValueMappers(21))
                            .map(new SessionMappers(28)).orElse(new String[0]);
                    Bundle reply = new Bundle(1);
                    reply.putStringArray(Keys.EXTRA_PRESET_NAME, presets);
                    receiver.send(1, reply);
                }
            } else if (Keys.COMMAND_LOAD_PRESET.equals(command)) {
                // A null preset name turns every effect off; a named preset applies its stored
                // entries. All editors are built first and applied only afterwards, and a name
                // with nothing stored gives result 0 and changes nothing.
                if (bundle != null) {
                    String presetName = bundle.getString(Keys.EXTRA_PRESET_NAME);
                    RaopMediaBrowserService service = RaopMediaBrowserService.this;
                    Collection sessions = service.effectSettings.values();
                    SharedPreferences.Editor[] editors;
                    if (presetName == null) {
                        editors = (SharedPreferences.Editor[]) sessions.stream().map(new KeyFunctions(22))
                                .toArray(new StringArrayFactories(10));
                        int length = editors.length;
                        for (int index = 0; index < length; index++) {
                            editors[index].putBoolean("ENABLED", false);
                        }
                    } else {
                        SettingsStore store = service.presetStore;
                        Objects.requireNonNull(store);
                        Set stringSet = store.preferences.getStringSet(presetName, null);
                        Map map;
                        if (stringSet == null) {
                            map = null;
                        } else {
                            // Each stored string becomes an entry through ServiceMappers(9),
                            // filtered by EntryFilters(27) and keyed by ServiceMappers(10);
                            // KeepFirstMerger merges values that share a key.
                            map = (Map) stringSet.stream().map(new ServiceMappers(9)).filter(new EntryFilters(27))
                                    .collect(Collectors.toMap(new ServiceMappers(10), new KeyFunctions(21), new KeepFirstMerger()));
                        }
                        if (map == null) {
                            editors = null;
                        } else {
                            editors = (SharedPreferences.Editor[]) sessions.stream()
                                    .map(new ContextFunctions(7, map)).toArray(new ArrayFactory(5));
                        }
                    }
                    if (editors != null) {
                        int length = editors.length;
                        for (int index = 0; index < length; index++) {
                            editors[index].apply();
                        }
                    }
                    if (editors != null) {
                        result = 1;
                    }
                }
                if (receiver != null) {
                    receiver.send(result, null);
                }
            } else if (Keys.COMMAND_SAVE_PRESET.equals(command)) {
                // Saves one string per settings session, from KeyFunctions(23), under the given
                // name; a preset with the same name is overwritten.
                String presetName = (String) Optional.ofNullable(bundle).map(new ValueMappers(13)).orElse(null);
                RaopMediaBrowserService service = RaopMediaBrowserService.this;
                SettingsStore store = service.presetStore;
                if (store != null && presetName != null) {
                    store.preferences.edit()
                            .putStringSet(presetName,
                            (Set) service.effectSettings.values().stream().map(new KeyFunctions(23))
                            .collect(Collectors.toSet())).apply();
                    result = 1;
                }
                if (receiver != null) {
                    receiver.send(result, null);
                }
            } else if (Keys.COMMAND_DELETE_PRESETS.equals(command)) {
                // result doubles as the loop index and is set to 1 after the loop to report
                // success. The editor is applied in finally, so removals made before a failure are
                // kept; no names or no store replies 0.
                String[] presetNames = (String[]) Optional.ofNullable(bundle).map(new ValueMappers(23)).orElse(null);
                if (presetNames != null && presetNames.length != 0) {
                    RaopMediaBrowserService service = RaopMediaBrowserService.this;
                    SettingsStore store = service.presetStore;
                    if (store != null) {
                        SharedPreferences.Editor editor = store.preferences.edit();
                        try {
                            int length = presetNames.length;
                            for (; result < length; result++) {
                                String presetName = presetNames[result];
                                editor.remove(presetName);
                            }
                        } finally {
                            editor.apply();
                        }
                        result = 1;
                    }
                }
                if (receiver != null) {
                    receiver.send(result, null);
                }
            } else if (Keys.COMMAND_GET_TRANSCODE_STATUS.equals(command)) {
                if (receiver != null) {
                    // Replies 1 with the bundle ValueMappers(15) builds when the server's
                    // transcode value passes ValuePredicates(15), otherwise 0 with no bundle.
                    Optional optional = Optional.ofNullable(RaopMediaBrowserService.this.server).map(new ValueMappers(14))
                            .filter(new ValuePredicates(15)).map(new ValueMappers(15));
                    receiver.send(optional.isPresent() ? 1 : 0, (Bundle) optional.orElse(null));
                }
            } else if (Keys.COMMAND_GET_CACHED_ART.equals(command)) {
                if (receiver != null) {
                    RaopMediaBrowserService service = RaopMediaBrowserService.this;
                    // Replies with the first art- file listed in the image cache; ViewBinder(12)
                    // fills EXTRA_URI and the code is 1 only if it did. No reply is sent once the
                    // cache dir is gone.
                    if (service.imageCacheDir != null) {
                        Bundle reply = new Bundle(1);
                        File dir = service.imageCacheDir;
                        Map<String, String> extensions = ArtCacheWriter.MIME_EXTENSIONS;
                        File[] files = dir.listFiles(new ArtCacheWriter.PrefixFilter("art-"));
                        Optional.ofNullable(files != null ? (File) Stream.of(files).findFirst().orElse(null) : noFile)
                                .ifPresent(new ViewBinder(this, 12, reply));
                        receiver.send(reply.containsKey(Keys.EXTRA_URI) ? 1 : 0, reply);
                    }
                }
            } else if (Keys.COMMAND_GET_LATENCY.equals(command)) {
                // Reports the user latency flag, read under the server's monitor, and the user and
                // device latencies when the server has them.
                if (receiver != null && RaopMediaBrowserService.this.server != null) {
                    Bundle reply = new Bundle(3);
                    String enabledKey = Keys.EXTRA_USER_LATENCY_ENABLED;
                    RaopServer current = RaopMediaBrowserService.this.server;
                    boolean userLatencyEnabled;
                    synchronized (current) {
                        userLatencyEnabled = current.userLatencyEnabled;
                    }
                    reply.putBoolean(enabledKey, userLatencyEnabled);
                    Optional.ofNullable(RaopMediaBrowserService.this.server.getUserLatency()).ifPresent(new BundleWriters(2, reply));
                    Optional.ofNullable(RaopMediaBrowserService.this.server.getDeviceLatency()).ifPresent(new PreferenceBundleWriter(3, reply));
                    receiver.send(1, reply);
                }
            } else if (Keys.COMMAND_SET_USER_LATENCY.equals(command)) {
                if (RaopMediaBrowserService.this.server != null) {
                    // Latency settings without a server are dropped; otherwise the bundle values
                    // are handed on and no reply is sent.
                    Optional.ofNullable(bundle).flatMap(new ValueMappers(20)).ifPresent(new DispatchConsumer(23, this));
                }
            } else if (Keys.COMMAND_SET_USER_LATENCY_ENABLED.equals(command)) {
                if (RaopMediaBrowserService.this.server != null) {
                    Optional.ofNullable(bundle).map(new ServiceMappers(28)).ifPresent(new ActionConsumer2(15, this));
                }
            } else if (Keys.COMMAND_GET_TRIAL_STATUS.equals(command)) {
                if (receiver != null) {
                    RaopMediaBrowserService service = RaopMediaBrowserService.this;
                    // Remaining trial = max(0, trial duration - max(0, trialLastTime -
                    // trialStartTime)). Example: a 600000 ms trial with times 1000 and 121000
                    // gives 480000. The result code is whether the server passes
                    // SessionMappers(25).
                    int active = ((Boolean) Optional.ofNullable(service.server).map(new SessionMappers(25)).orElse(Boolean.FALSE))
                            .booleanValue() ? 1 : 0;
                    long elapsed = Math.max(0L, service.trialLastTime - service.trialStartTime);
                    long remaining = Math.max(0L, Config.getDuration(ConfigKey._TRIAL_DURATION).toMillis() - elapsed);
                    Bundle reply = new Bundle(1);
                    reply.putLong(Keys.EXTRA_TRIAL_REMAINING, remaining);
                    receiver.send(active, reply);
                }
            } else if (Keys.COMMAND_START_TRANSCODE.equals(command)) {
                startTranscode(bundle);
            } else if (Keys.COMMAND_CHANGE_TRANSCODE_PRESET.equals(command)) {
                changeTranscodePreset(bundle);
            } else if (Keys.COMMAND_STOP_TRANSCODE.equals(command)) {
                // Stop replies 1 when a server existed; cancel only cancels the server's transcode
                // signal and sends no reply.
                RaopMediaBrowserService service = RaopMediaBrowserService.this;
                RaopServer current = service.server;
                if (current != null) {
                    current.stopTranscoding(null);
                    service.updatePlaybackState();
                }
                if (receiver != null) {
                    receiver.send(service.server != null ? 1 : result, null);
                }
            } else if (Keys.COMMAND_CANCEL_TRANSCODE.equals(command)) {
                RaopServer current = RaopMediaBrowserService.this.server;
                if (current != null) {
                    current.transcodeSignal.cancel();
                }
            }
        }

        @Override
        public final void onCustomAction(String action, Bundle bundle) {
            // Close server closes the listener with the service signal and swallows cancellation.
            // Close all clients waits for the close unless the flag ValueMappers(19) reads from
            // the bundle is true, and only then adds CloseClientsListener to the finished future.
            // Other actions go through customCommands and ContextFunctions(10); unknown names do
            // nothing.
            boolean equals = Keys.CUSTOM_ACTION_CLOSE_SERVER.equals(action);
            RaopMediaBrowserService service = RaopMediaBrowserService.this;
            if (equals) {
                try {
                    RaopServer current = service.server;
                    if (current == null) {
                        throw new IllegalStateException();
                    }
                    current.close(service.serviceSignal);
                } catch (OperationCanceledException e) {}
            } else if (Keys.CUSTOM_ACTION_CLOSE_ALL_CLIENTS.equals(action)) {
                if (service.server != null) {
                    boolean booleanValue = (Boolean) Optional.ofNullable(bundle).map(new ValueMappers(19)).orElse(Boolean.FALSE);
                    DefaultChannelGroupFuture future = service.server.closeAllClients();
                    if (!booleanValue) {
                        future.awaitUninterruptibly();
                        future.addListener(new CloseClientsListener(this));
                    }
                }
            } else {
                ((Boolean) Optional.ofNullable((DacpClient.RemoteCommand) customCommands.get(action))
                        .map(new ContextFunctions(10, service)).map(new SessionMappers(22)).orElse(Boolean.FALSE)).booleanValue();
            }
        }

        /**
         * Each transport callback sends one DACP command with no arguments and does nothing
         * without a resolved remote; fast forward and rewind use the toggle commands, while the
         * custom actions use the BEGIN_ commands.
         */
        @Override
        public final void onFastForward() {
            DacpClient.RemoteCommand command = DacpClient.RemoteCommand.TOGGLE_FAST_FORWARD;
            String[] arguments = new String[0];
            RaopMediaBrowserService.this.sendRemoteCommand(command, null, arguments);
        }

        @Override
        public final void onPause() {
            DacpClient.RemoteCommand command = DacpClient.RemoteCommand.PAUSE;
            String[] arguments = new String[0];
            RaopMediaBrowserService.this.sendRemoteCommand(command, null, arguments);
        }

        @Override
        public final void onPlay() {
            DacpClient.RemoteCommand command = DacpClient.RemoteCommand.PLAY;
            String[] arguments = new String[0];
            RaopMediaBrowserService.this.sendRemoteCommand(command, null, arguments);
        }

        @Override
        public final void onPrepare() {
            RaopMediaBrowserService service = RaopMediaBrowserService.this;
            RaopServer current = service.server;
            // Prepare opens a closed server on port 5000 and lets ConnectListener handle the
            // outcome; binding errors and cancellation are swallowed, and a server in any other
            // state is left alone.
            if (current != null && current.connectionState == RaopServer.ConnectionState.CLOSED) {
                try {
                    service.connectToAddress(new InetSocketAddress(5000)).addListener(new ConnectListener(this));
                } catch (OperationCanceledException | ChannelException e) {}
            }
        }

        @Override
        public final void onRewind() {
            DacpClient.RemoteCommand command = DacpClient.RemoteCommand.TOGGLE_REWIND;
            String[] arguments = new String[0];
            RaopMediaBrowserService.this.sendRemoteCommand(command, null, arguments);
        }

        @Override
        public final void onSeekTo(long position) {
            // The position in milliseconds is URI-encoded and sent as the dacp.playingtime
            // property.
            String argument = DacpClient.encodeQueryParam("dacp.playingtime", Uri.encode(Long.toString(position)));
            DacpClient.RemoteCommand command = DacpClient.RemoteCommand.SET_PROPERTY;
            String[] arguments = {argument};
            RaopMediaBrowserService.this.sendRemoteCommand(command, null, arguments);
        }

        @Override
        public final void onSkipToNext() {
            DacpClient.RemoteCommand command = DacpClient.RemoteCommand.NEXT_ITEM;
            String[] arguments = new String[0];
            RaopMediaBrowserService.this.sendRemoteCommand(command, null, arguments);
        }

        @Override
        public final void onSkipToPrevious() {
            DacpClient.RemoteCommand command = DacpClient.RemoteCommand.PREVIOUS_ITEM;
            String[] arguments = new String[0];
            RaopMediaBrowserService.this.sendRemoteCommand(command, null, arguments);
        }

        @Override
        public final void onStop() {
            DacpClient.RemoteCommand command = DacpClient.RemoteCommand.STOP;
            String[] arguments = new String[0];
            RaopMediaBrowserService.this.sendRemoteCommand(command, null, arguments);
        }

        /**
         * Switches preset only while the current transcoder's time is still 0: it marks the
         * transcoder's bundle not to send its service message, stops it under the server's
         * monitor, and restarts on the same URI with the new preset, announcing
         * EVENT_PRESET_APPLIED on success. A missing preset is logged and recorded with
         * Crashlytics; a transcoder past time 0 is left unchanged.
         */
        public final void changeTranscodePreset(Bundle bundle) {
            if (RaopMediaBrowserService.this.server == null) {
                return;
            }
            String preset = (String) Optional.ofNullable(bundle).map(new SessionMappers(24)).orElse(null);
            if (preset == null) {
                IllegalArgumentException error = new IllegalArgumentException("preset not present or null (args = "
                        + bundle + ")");
                FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();
                String logMessage = "args=" + bundle;
                crashlytics.log(logMessage);
                crashlytics.recordException(error);
                return;
            }
            Pair pair = RaopMediaBrowserService.this.server.getTranscodeSession();
            MediaTranscoder first = (MediaTranscoder) pair.first;
            if (first != null && first.getTimeUs() == 0L) {
                Uri second = (Uri) pair.second;
                Objects.requireNonNull(second);
                RaopServer current = RaopMediaBrowserService.this.server;
                synchronized (current) {
                    MediaTranscoder transcoder = current.transcoder;
                    if (transcoder != null) {
                        Parcelable extras = transcoder.parcel;
                        Objects.requireNonNull(extras);
                        ((Bundle) extras).putBoolean("TRANSCODER_SHOULD_SEND_SERVICE_MESSAGE", false);
                    }
                    current.stopTranscoding(null);
                }
                Bundle request = new Bundle(2);
                String presetKey = Keys.EXTRA_PRESET;
                request.putString(presetKey, preset);
                request.putParcelable(Keys.EXTRA_URI, second);
                if (startTranscode(request) != null && RaopMediaBrowserService.this.mediaSession != null) {
                    Bundle event = new Bundle(1);
                    event.putString(presetKey, preset);
                    RaopMediaBrowserService.this.mediaSession.sendSessionEvent(Keys.EVENT_PRESET_APPLIED, event);
                }
                return;
            }
        }

        /**
         * Starts transcoding the bundle's URI with the parsed preset and returns that preset, or
         * null on any failure, each failure recorded with Crashlytics. Missing format keys are
         * filled: 44100 Hz, 2 channels, channel mask 16 for one channel and 12 otherwise, and a
         * max input size of channels x 2 x 2048, for example 8192 for stereo.
         */
        public final SettingsPreferenceFragment.FormatSpec startTranscode(Bundle bundle) {
            RaopMediaBrowserService service = RaopMediaBrowserService.this;
            if (service.server == null) {
                return null;
            }
            Uri uri = (Uri) ServiceUtils.mapInstance(Uri.class, 21, Optional.ofNullable(bundle).map(new SessionMappers(29)))
                    .map(new CastFunction(Uri.class, 22)).orElse(null);
            String presetText = (String) Optional.ofNullable(bundle).map(new ValueMappers(22)).orElse(null);
            if (uri != null && presetText != null) {
                SettingsPreferenceFragment.FormatSpec preset;
                try {
                    preset = SettingsPreferenceFragment.FormatSpec.parse(presetText);
                } catch (IllegalArgumentException e) {
                    FirebaseCrashlytics.getInstance().recordException(e);
                    return null;
                }
                MediaFormat format = preset.format;
                if (!format.containsKey("sample-rate")) {
                    format.setInteger("sample-rate", 44100);
                }
                if (!format.containsKey("channel-count")) {
                    format.setInteger("channel-count", 2);
                }
                // The channel count is read after its default is set, so the mask and input size
                // below always have a value to derive from.
                int channelCount = format.getInteger("channel-count");
                if (!format.containsKey("channel-mask")) {
                    format.setInteger("channel-mask", channelCount == 1 ? 16 : 12);
                }
                if (!format.containsKey("max-input-size")) {
                    format.setInteger("max-input-size", channelCount * 2 * 2048);
                }
                try {
                    service.server.startTranscoder(format, uri, preset.trackId);
                    return preset;
                } catch (IllegalArgumentException | IOException e) {
                    FirebaseCrashlytics.getInstance().recordException(e);
                    return null;
                }
            }
            IllegalArgumentException error = new IllegalArgumentException(ServiceUtils.appendAll(new StringBuilder("uri or preset not present or null (args = ")
                    .append(bundle).append(", uri=").append(uri).append(", preset="), presetText, ")"));
            FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();
            String argsMessage = "args=" + bundle;
            crashlytics.log(argsMessage);
            String uriMessage = "uri=" + uri;
            crashlytics.log(uriMessage);
            String presetMessage = "preset=" + presetText;
            crashlytics.log(presetMessage);
            crashlytics.recordException(error);
            return null;
        }
    }

    /**
     * Screen on and off re-run DACP monitoring; becoming noisy pauses the sender over DACP when
     * the server passes ValueMappers(2) and is playing. Any other action, which with the
     * registered filter is the close-server broadcast, is looked up in customActions and sent to
     * the session's transport controls with the intent's extras.
     */
    public final class ServiceReceiver extends BroadcastReceiver {
        public ServiceReceiver() {
            String[] parts = new String[2];
            parts[0] = "RaopMediaBrowserService";
            parts[1] = RaopMediaBrowserService.ServiceReceiver.class.getSimpleName();
            TextUtils.join(".", parts);
        }

        @Override
        public final void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // An intent without an action throws NullPointerException.
            Objects.requireNonNull(action);
            int kind = -1;
            switch (action) {
                case "android.intent.action.SCREEN_OFF":
                    kind = 0;
                    break;
                case "android.intent.action.SCREEN_ON":
                    kind = 1;
                    break;
                case "android.media.AUDIO_BECOMING_NOISY":
                    kind = 2;
                    break;
                default:
                    break;
            }
            RaopMediaBrowserService service = RaopMediaBrowserService.this;
            switch (kind) {
                case 0:
                case 1:
                    // Screen changes are ignored once the service signal is canceled.
                    if (service.serviceSignal.isCanceled()) {
                        break;
                    }
                    service.updateDacpMonitoring();
                    break;
                case 2:
                    if (!service.serviceSignal.isCanceled()
                            && (Boolean) Optional.ofNullable(service.server).map(new ValueMappers(2)).orElse(Boolean.FALSE)
                            && service.server.isPlaying()) {
                        service.sendRemoteCommand(DacpClient.RemoteCommand.PAUSE, null);
                    }
                    break;
                default:
                    {
                        // Any other action is one of the session's custom actions.
                        MediaControllerCompat.TransportControls controls = (MediaControllerCompat.TransportControls) Optional
                                .ofNullable(service.mediaSession)
                                .map(new SessionMappers(14)).map(new ValueMappers(3)).orElse(null);
                        if (controls == null) {
                            break;
                        }
                        String customAction = intent.getAction();
                        Bundle extras = intent.getExtras();
                        Optional.ofNullable(service.customActions).map(new ArgumentFunctions(customAction, 3))
                                .ifPresent(new ViewBinder(controls, 11, extras));
                        break;
                    }
            }
        }
    }
}
