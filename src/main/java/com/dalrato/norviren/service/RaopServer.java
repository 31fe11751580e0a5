/*
 * Runs an RTSP server on Netty for RAOP audio senders, advertises it over DNS-SD as _raop._tcp
 * once the listening channel binds, and withdraws the advertisement when it unbinds. Accepted
 * channels join one ChannelGroup, and a channel counts as a stream client only when it carries the
 * SESSION_MODE_ACTIVE attachment. Audio buffers pass through processAudio and writeAudio, which
 * may feed a MediaTranscoder recording; setTranscoder swaps recordings and stops the old one on a
 * background task. Most setters are synchronized on the instance and post to the optional Handler
 * through sendMessage only when a value changes.
 */
package com.dalrato.norviren.service;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.Context;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.media.MediaCodec;
import android.media.MediaCodecList;
import android.media.MediaFormat;
import android.net.Uri;
import android.net.nsd.NsdManager;
import android.net.nsd.NsdServiceInfo;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Parcel;
import android.os.ParcelFileDescriptor;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.ArrayMap;
import android.util.Pair;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.media.AudioAttributesCompat;
import androidx.media.AudioFocusRequestCompat;
import androidx.media.AudioManagerCompat;

import java.io.File;
import java.io.IOException;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.ByteBuffer;
import java.util.AbstractMap;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.jboss.netty.bootstrap.ServerBootstrap;
import org.jboss.netty.channel.Channel;
import org.jboss.netty.channel.SimpleChannelUpstreamHandler;
import org.jboss.netty.channel.ChannelFuture;
import org.jboss.netty.channel.ChannelFutureListener;
import org.jboss.netty.channel.ChannelHandlerContext;
import org.jboss.netty.channel.ChannelStateEvent;
import org.jboss.netty.channel.ExceptionEvent;
import org.jboss.netty.handler.execution.ExecutionHandler;
import org.jboss.netty.handler.execution.OrderedMemoryAwareThreadPoolExecutor;
import androidx.collection.ArraySet;
import config.Config;
import config.ConfigKey;
import org.jboss.netty.channel.group.ChannelGroup;
import org.jboss.netty.channel.group.ChannelGroupFuture;
import org.jboss.netty.channel.group.DefaultChannelGroup;
import org.jboss.netty.channel.group.DefaultChannelGroupFuture;
import org.jboss.netty.handler.codec.http.DefaultHttpResponse;
import org.jboss.netty.handler.codec.http.HttpHeaders;
import playback.PlaybackListener;
import app.prefs.PreferenceStore;
import app.prefs.PreferenceStore.PreferenceKey;
import org.jboss.netty.handler.codec.rtsp.RtspResponseStatuses;
import org.jboss.netty.handler.codec.rtsp.RtspVersions;
import raop.RaopAudioHandler;
import raop.RaopPipelineFactory;
import crashreport.ErrorReporter;
import sdp.SessionDescription;
import org.jboss.netty.channel.socket.nio.NioServerSocketChannelFactory;
import task.CancellableTask;
import task.FileExportTask;

/**
 * Acts as its own NSD registration listener and audio focus listener, so registerService,
 * unregisterService and focus requests all pass this instance.
 */
public final class RaopServer implements PlaybackListener, NsdManager.RegistrationListener, AudioManager.OnAudioFocusChangeListener, MediaTranscoder.TranscodeCallback {

	/**
	 * In Netty 3 the "child." prefix applies an option to each accepted connection, not to the
	 * listening socket.
	 */
	public static final Map<String, Object> serverOptions = Map.of(
			"child.tcpNoDelay", Boolean.TRUE,
			"child.keepAlive", Boolean.TRUE);

	/**
	 * Values stored as a channel's attachment; streamClients and every client count consider only
	 * channels whose attachment equals SESSION_MODE_ACTIVE.
	 */
	public static final Integer SESSION_MODE_NONE = 0, SESSION_MODE_ACTIVE = 1;

	/**
	 * Copied attribute by attribute onto the NsdServiceInfo in channelBound, and also exposed as
	 * PROPERTIES; Map.ofEntries would fail at class load on a duplicate key.
	 */
	public static final Map<String, String> txtRecords = Map.ofEntries(
			new AbstractMap.SimpleImmutableEntry<>("txtvers", String.valueOf(1)),
			new AbstractMap.SimpleImmutableEntry<>("tp", "UDP"),
			new AbstractMap.SimpleImmutableEntry<>("ch", String.valueOf(2)),
			new AbstractMap.SimpleImmutableEntry<>("ss", String.valueOf(16)),
			new AbstractMap.SimpleImmutableEntry<>("sr", String.valueOf(44100)),
			new AbstractMap.SimpleImmutableEntry<>("cn", "0,1"),
			new AbstractMap.SimpleImmutableEntry<>("et", "0,1"),
			new AbstractMap.SimpleImmutableEntry<>("pw", String.valueOf(false)),
			new AbstractMap.SimpleImmutableEntry<>("vs", "105.1"),
			new AbstractMap.SimpleImmutableEntry<>("am", "AirPort4,107"),
			new AbstractMap.SimpleImmutableEntry<>("md", "0,1,2"),
			new AbstractMap.SimpleImmutableEntry<>("sv", String.valueOf(false)),
			new AbstractMap.SimpleImmutableEntry<>("ek", String.valueOf(1)),
			new AbstractMap.SimpleImmutableEntry<>("vn", String.valueOf(65537)),
			new AbstractMap.SimpleImmutableEntry<>("da", String.valueOf(false)),
			new AbstractMap.SimpleImmutableEntry<>("fv", "78100.3"));

	/**
	 * '@' separates the hex address from the display name in the registered service name.
	 */
	public final static Set<Character> ignoredSdpChars = Set.of('@');

	/**
	 * Output device types that getAudioJackStatus does not count as external output; the values
	 * are 1, 2 and 18, so SESSION_MODE_ACTIVE is only used here as the number 1.
	 */
	public final static Set<Integer> acceptedCodes = Set.of(SESSION_MODE_ACTIVE, 2, 18);

	public final Context context;
	public final byte[] hardwareAddress;
	public final Handler handler;
	public final NsdManager nsdManager;
	public final ServerBootstrap rtspServer;
	/**
	 * serviceName is the text after '@' in the name NSD actually registered; clientName comes from
	 * the sender's SDP; clientId is the id of the last channel opened through
	 * RegistrationSessionListener.
	 */
	public String serviceName, clientName;
	public Integer clientId;

	/**
	 * Replaced by a fresh signal each time setTranscoder stops a transcoder, and handed to that
	 * stop task.
	 */
	public CancellationSignal cancellationSignal = new CancellationSignal();

	/**
	 * REGISTERING and UNREGISTERING are set from the channel lifecycle; REGISTERED and
	 * UNREGISTERED only from the NSD callbacks.
	 */
	public enum RegistrationState {
		UNREGISTERED,
		REGISTERING,
		REGISTERED,
		UNREGISTERING
	}

	/**
	 * Carries an NSD error code as the message object of the registration and unregistration
	 * failure messages.
	 */
	public static final class ErrorInfo {
		public final int code;

		public ErrorInfo(int code) {
			this.code = code;
		}
	}

	public RegistrationState registrationState = RegistrationState.UNREGISTERED;

	/**
	 * One cached pool serves as both the boss and the worker executor of the NIO channel factory
	 * and is also given to the pipeline factory.
	 */
	public final ExecutorService executor = Executors.newCachedThreadPool();
	/**
	 * Four core threads; in Netty 3 a zero channel or total memory limit disables that limit, and
	 * the ordered executor keeps each channel's events in sequence.
	 */
	public final ExecutionHandler codecFactory = new ExecutionHandler(new OrderedMemoryAwareThreadPoolExecutor(4, 0, 0));
	/**
	 * Holds every channel either handler has opened; getSession closes all of them, whatever their
	 * attachment.
	 */
	public final ChannelGroup clients = new DefaultChannelGroup();

	/**
	 * Marks each connection it sees as an active stream client, keeps the group and the posted
	 * client count in step, and ends the stream state when the last one closes.
	 */
	public final class ClientTracker extends SimpleChannelUpstreamHandler {

		public ClientTracker() {
			TextUtils.join(".", new String[]{"f", ClientTracker.class.getSimpleName()});
		}

		@Override
		public void channelOpen(@NonNull ChannelHandlerContext session, @NonNull ChannelStateEvent handle) throws Exception {
			try {
				Channel client = handle.getChannel();
				client.getAttachment();
				// The attachment is set before the add, so the count posted just below already
				// includes this channel.
				client.setAttachment(SESSION_MODE_ACTIVE);

				clients.add(client);

				// The long count is narrowed to int to travel as the message's arg1.
				sendMessage(MSG_CLIENTS_CHANGED, null, (int) getClientCount());
			} finally {
				super.channelOpen(session, handle);
			}
		}

		@Override
		public void channelClosed(@NonNull ChannelHandlerContext session, @NonNull ChannelStateEvent handle) throws Exception {
			super.channelClosed(session, handle);

			boolean managed = clients.contains(handle.getChannel());

			long clientCount = getClientCount();
			sendMessage(MSG_CLIENTS_CHANGED, null, (int) clientCount);

			// Only the last close turns the stream state off; setActive(false) also clears paused,
			// muted and audio focus.
			if (clientCount == 0) {
				setActive(false, null);
			}
		}
	}

	/**
	 * Mirrors each lifecycle event of its channel into connectionState and drives NSD registration
	 * from binding and unbinding.
	 */
	public final class RegistrationSessionListener extends SimpleChannelUpstreamHandler {

		public static final int NO_FLAGS = 0;

		public final String deviceName;

		public RegistrationSessionListener(@NonNull String deviceName) {
			TextUtils.join(".", new String[]{"f", RegistrationSessionListener.class.getSimpleName()});
			this.deviceName = deviceName;
		}

		@Override
		public void channelBound(@NonNull ChannelHandlerContext session, @NonNull ChannelStateEvent handle) throws Exception {
			Channel client = handle.getChannel();
			try {
				setConnectionState(ConnectionState.BOUND);

				String displayName = deviceName;
				NsdServiceInfo serviceInfo = new NsdServiceInfo();

				// BigInteger(1, …) reads the bytes as unsigned and %012X pads to 12 uppercase
				// digits, so address bytes 00 11 22 33 44 55 with name Kitchen give
				// "001122334455@Kitchen".
				String serviceName = String.format("%012X@%s",
						new BigInteger(1, hardwareAddress),
						displayName);
				serviceInfo.setServiceName(serviceName);

				String serviceType = "_raop._tcp";
				serviceInfo.setServiceType(serviceType);

				// Uses the port the channel actually bound; when there is no local address yet the
				// advertisement falls back to 5000.
				int port = Optional.ofNullable(client.getLocalAddress())
						.map(InetSocketAddress.class::cast)
						.map(InetSocketAddress::getPort)
						.orElse(5000);
				serviceInfo.setPort(port);
				for (Map.Entry<String, String> entry : txtRecords.entrySet()) {
					serviceInfo.setAttribute(entry.getKey(), entry.getValue());
				}

				// Set before registering so the state posted by the NSD callback always lands
				// after REGISTERING.
				setRegistrationState(RegistrationState.REGISTERING);

				// NsdManager rejects a listener that is already registered, so this instance can
				// advertise only one service at a time.
				nsdManager.registerService(serviceInfo,
						NsdManager.PROTOCOL_DNS_SD,
						RaopServer.this);
			} finally {
				super.channelBound(session, handle);
			}
		}

		@Override
		public void channelConnected(@NonNull ChannelHandlerContext session, @NonNull ChannelStateEvent handle) throws Exception {
			try {
				setConnectionState(ConnectionState.CONNECTED);
			} finally {
				super.channelConnected(session, handle);
			}
		}

		/**
		 * Exceptions stop here and are not passed further upstream.
		 */
		@Override
		public void exceptionCaught(@NonNull ChannelHandlerContext session, @NonNull ExceptionEvent event) {}

		@Override
		public void channelDisconnected(@NonNull ChannelHandlerContext session, @NonNull ChannelStateEvent handle) throws Exception {
			try {
				setConnectionState(ConnectionState.DISCONNECTED);
			} finally {
				super.channelDisconnected(session, handle);
			}
		}

		@Override
		public void channelOpen(@NonNull ChannelHandlerContext session, @NonNull ChannelStateEvent handle) throws Exception {
			Channel client = handle.getChannel();
			try {
				// OPEN ranks below BOUND, so setConnectionState also clears the stream state and
				// stops any recording.
				setConnectionState(ConnectionState.OPEN);
				client.getAttachment();
				// Attached as SESSION_MODE_NONE, so the channel is closed with the group but left
				// out of streamClients and the client count.
				client.setAttachment(SESSION_MODE_NONE);
				clients.add(client);
				clientId = client.getId();
			} finally {
				super.channelOpen(session, handle);
			}
		}

		@Override
		public void channelClosed(@NonNull ChannelHandlerContext session, @NonNull ChannelStateEvent handle) throws Exception {
			Channel client = handle.getChannel();
			try {
				// Clears clientId only when the closing channel is the one it was recorded from.
				if (Objects.equals(clientId, client.getId())) {
					clientId = null;
				}

				setConnectionState(ConnectionState.CLOSED);
			} finally {
				super.channelClosed(session, handle);
			}
		}

		@Override
		public void channelUnbound(@NonNull ChannelHandlerContext session, @NonNull ChannelStateEvent handle) throws Exception {
			try {
				// UNBOUND also ranks below BOUND, so stream state and recording end before
				// unregistering.
				setConnectionState(ConnectionState.UNBOUND);

				setRegistrationState(RegistrationState.UNREGISTERING);

				nsdManager.unregisterService(RaopServer.this);
			} finally {
				super.channelUnbound(session, handle);
			}
		}
	}

	// Message types are 1-based; the posted message's what is the type minus one
	private static final int MSG_REGISTRATION_STATE = 0x1;
	private static final int MSG_REGISTRATION_FAILED = 0x2;
	private static final int MSG_UNREGISTRATION_FAILED = 0x3;
	private static final int MSG_CONNECTION_STATE = 0x04;
	private static final int MSG_CLIENTS_CHANGED = 0x05;
	private static final int MSG_AUDIO_FOCUS = 0x06;
	private static final int MSG_OTHER_EVENT = 0x09;
	private static final int MSG_SERVICE_NAME = 0x0a;
	private static final int MSG_CLIENT_NAME = 0x0b;
	private static final int MSG_STATUS = 0x0c;
	private static final int MSG_SILENCE_DETECTING = 0x0d;
	private static final int MSG_MUTED = 0x0e;
	private static final int MSG_TRANSCODER_CHANGED = 0x0f;
	private static final int MSG_RECORD_STOPPED = 0x11;
	private static final int MSG_LATENCY_LIMITS_CHANGED = 0x14;
	private static final int MSG_APPLIED_LATENCY_CHANGED = 0x15;
	private static final int MSG_PAUSED = 0x16;

	/**
	 * Declaration order matters: setConnectionState treats CLOSED, OPENING, OPEN and UNBOUND, all
	 * declared before BOUND, as not serving.
	 */
	public enum ConnectionState {
		CLOSED,
		OPENING,
		OPEN,
		UNBOUND,
		BOUND,
		DISCONNECTED,
		CONNECTED
	}

	public ConnectionState connectionState = ConnectionState.CLOSED;

	public int status;

	/**
	 * With a null handler sendMessage posts nothing and the pipeline factory receives null in
	 * place of this server.
	 */
	public RaopServer(@NonNull Context context, @NonNull byte[] hardwareAddress, @Nullable Handler handler) {
		this.context = context;
		this.hardwareAddress = hardwareAddress;
		// The hex form of the address, as it leads the registered service name.
		identifier = String.format("%012X", new BigInteger(1, hardwareAddress));
		this.handler = handler;

		// Throws at construction when the device offers no NsdManager.
		nsdManager = Objects.requireNonNull(ContextCompat.getSystemService(context, NsdManager.class));

		rtspServer = new ServerBootstrap(new NioServerSocketChannelFactory(executor, executor));

		// The property arrives as a string; a null property leaves the Optional empty and yields
		// 0.
		int framesPerBuffer = Optional.ofNullable(ContextCompat.getSystemService(context, AudioManager.class))
				.map(manager -> manager.getProperty(AudioManager.PROPERTY_OUTPUT_FRAMES_PER_BUFFER))
				.map(Integer::parseInt)
				.orElse(0);

		// A framesPerBuffer of 0 becomes 256, so a property of "192" passes 192 and a missing one
		// passes 256.
		rtspServer.setPipelineFactory(new RaopPipelineFactory(executor, handler == null ? null : this, hardwareAddress, codecFactory, new ClientTracker(), framesPerBuffer == 0 ? 256 : framesPerBuffer));
		rtspServer.setOptions(serverOptions);
	}

	public void setServiceName(@Nullable String serviceName) {
		// TextUtils.equals treats two nulls as equal, so clearing an already cleared name posts
		// nothing.
		if (TextUtils.equals(serviceName, this.serviceName)) {
			return;
		}

		this.serviceName = serviceName;
		sendMessage(MSG_SERVICE_NAME, serviceName, 0);
	}

	public void setConnectionState(ConnectionState state) {
		if (connectionState == state) {
			return;
		}

		connectionState = state;
		sendMessage(MSG_CONNECTION_STATE, state, 0);

		// Moving to CONNECTED (ordinal 6) only posts the state; moving to OPEN (ordinal 2) also
		// ends the stream state and stops the transcoder.
		if (state.ordinal() < ConnectionState.BOUND.ordinal()) {
			setActive(false, null);
			setTranscoder(null);
		}
	}

	public void setRegistrationState(RegistrationState state) {
		if (registrationState == state) {
			return;
		}

		registrationState = state;
		sendMessage(MSG_REGISTRATION_STATE, state, 0);
	}

	@Override
	public void onServiceRegistered(NsdServiceInfo serviceInfo) {
		// NSD may rename the service on a conflict, so the name is read back from the callback and
		// split at the first '@': "001122334455@Kitchen (2)" gives "Kitchen (2)", and a name with
		// no '@' gives null.
		setServiceName(Optional.ofNullable(serviceInfo.getServiceName())
				.flatMap(name -> {
					int separator = name.indexOf('@');
					return separator < 0 ? Optional.<String>empty() : Optional.of(name.substring(separator + 1));
				})
				.orElse(null));

		setRegistrationState(RegistrationState.REGISTERED);
	}

	/**
	 * Closes every channel in the group and blocks this callback until all closes finish before
	 * reporting the failure; the cast holds because a DefaultChannelGroup returns a
	 * DefaultChannelGroupFuture from close.
	 */
	@Override
	public void onRegistrationFailed(NsdServiceInfo serviceInfo, int errorCode) {
		((DefaultChannelGroupFuture) getSession(null)).awaitUninterruptibly();
		setRegistrationState(RegistrationState.UNREGISTERED);
		sendMessage(MSG_REGISTRATION_FAILED, new ErrorInfo(errorCode), 0);
	}

	@Override
	public void onServiceUnregistered(NsdServiceInfo serviceInfo) {
		setServiceName(null);
		setRegistrationState(RegistrationState.UNREGISTERED);
	}

	@Override
	public void onUnregistrationFailed(NsdServiceInfo serviceInfo, int errorCode) {
		// Unlike onRegistrationFailed, the failure is posted before the channels are closed.
		sendMessage(MSG_UNREGISTRATION_FAILED, new ErrorInfo(errorCode), 0);
		((DefaultChannelGroupFuture) getSession(null)).awaitUninterruptibly();

		setServiceName(null);
		setRegistrationState(RegistrationState.UNREGISTERED);
	}

	/**
	 * Posts what = type − 1, arg1 = intValue, arg2 = 0 and obj = argument; MSG_MUTED (0x0e) with
	 * muted true posts what 13 and arg1 1.
	 */
	public void sendMessage(int type, @Nullable Object argument, int intValue) {
		if (handler == null) {
			return;
		}

		handler.obtainMessage(type - 1, intValue, 0, argument).sendToTarget();
	}

	/**
	 * Fills a map from line type to the set of values seen for that type, then chooses the client
	 * name from it; duplicate values collapse in each set.
	 */
	public void parseSdp(int statusResId, @NonNull String sdp) {
		Map<Character, Set<String>> parts = new ArrayMap<>(8);

		// String.split drops trailing empty strings, so an SDP ending in "\n" adds no empty last
		// line.
		for (String line : sdp.split("\n")) {
			Matcher matcher = SessionDescription.LINE_PATTERN.matcher(line);
			if (matcher.matches() && matcher.groupCount() >= 1) {
				Character zType = Objects.requireNonNull(matcher.group(1)).charAt(0);
				Set<String> zValues = parts.get(zType);
				if (zValues == null) {
					zValues = new ArraySet<>();
					parts.put(zType, zValues);
				}

				zValues.add(Objects.requireNonNull(matcher.group(2)));
				continue;
			}

			// Any line that fails LINE_PATTERN aborts the whole parse before clientName or status
			// is touched.
			throw new IllegalArgumentException("Cannot parse SDP line " +
					line);
		}

		// Prefers the first non-empty 'i' value, then 's'; with several lines of one type the pick
		// follows the set's iteration order, not the order of the lines.
		String partValue = Stream.of('i', 's')
				.map(parts::get)
				.filter(Objects::nonNull)
				.flatMap(Set::stream)
				.filter(value -> !TextUtils.isEmpty(value))
				.findFirst()
				.orElse(null);

		// Posts only on a change, so a repeated name is silent and losing the name posts null.
		if (!TextUtils.equals(partValue, clientName)) {
			clientName = partValue;
			sendMessage(MSG_CLIENT_NAME, clientName, 0);
		}

		// Status is applied even when the client name is unchanged.
		setStatus(statusResId);
	}

	public synchronized void setStatus(int status) {
		if (this.status == status) {
			return;
		}

		this.status = status;
		sendMessage(MSG_STATUS, null, status);
	}

	/**
	 * Works on the 16-bit samples between position and limit in the buffer's byte order; the
	 * buffer's position is the same on return as on entry.
	 */
	public boolean processAudio(ByteBuffer audio, boolean silenceDetect) {
		int index;
		if (this.noiseMix > 0) {
			// Blend white noise into the 16-bit samples in place
			index = audio.position();
			try {
				for (; audio.hasRemaining(); ) {
					short s1 = audio.getShort();
					// nextFloat lies in [0, 1), so the noise sample lies in [−32767, 32767).
					short mult = (short) (int) ((this.random.nextFloat() * 2.0 - 1.0) * 32767.0);

					// A weighted blend: with noiseMix 0.25, a sample of 1000 and a noise draw of 0
					// the result is 750; the int cast truncates toward zero before narrowing to
					// short.
					short last = (short) (int) ((mult * this.noiseMix) + ((1.0 - this.noiseMix) * s1));
					// Writes back over the sample just read, two bytes behind the position
					// getShort advanced.
					audio.putShort(audio.position() - 2, last);
				}
			} finally {
				audio.position(index);
			}
		}

		// Scans bytes by absolute index without moving the position; the first nonzero byte sets
		// muted and makes the method return false, while an all-zero buffer returns true.
		if (silenceDetect && isSilenceDetecting() && audio.hasRemaining()) {
			boolean mute = false;

			index = audio.position();
			for (; index < audio.limit(); index++) {
				if (audio.get(index) != 0) {
					mute = true;
					break;
				}
			}

			if (mute) {
				setMuted(true);
				return false;
			}
		}

		return true;
	}

	/**
	 * With serialising on, the newcomer wins and every other active client is closed; with it off,
	 * more than one active client makes the newcomer answer RTSP 503 and close after the write.
	 */
	public boolean acceptClient(@NonNull Channel client) {
		clients.contains(client);

		if (PreferenceStore.fromContext(context).getBoolean(PreferenceKey.RAOP_SERVER_SERIALISE_CLIENTS, context)) {
			streamClients().filter(other -> other != client)
					.forEach(Channel::close);

			streamClients().count();
		} else if (streamClients().count() > 1) {
			if (client.isConnected()) {
				client.write(new DefaultHttpResponse(RtspVersions.RTSP_1_0, RtspResponseStatuses.SERVICE_UNAVAILABLE))
						.addListener(ChannelFutureListener.CLOSE);
			}
			return false;
		}

		// A stored client volume, when present, is pushed to the accepted channel's
		// RaopAudioHandler.
		PreferenceStore.fromContext(context).findFloat(PreferenceKey.RAOP_SERVER_CLIENT_VOLUME)
				.ifPresent(volume -> client.getPipeline().get(RaopAudioHandler.class).setVolume(volume));
		return true;
	}

	/**
	 * Returns true when there is no AudioManager, so a missing service counts as granted.
	 */
	public boolean requestAudioFocus() {
		AudioManager am = ContextCompat.getSystemService(context, AudioManager.class);
		if (am == null) {
			return true;
		}

		// Drop any earlier request before asking again
		setAudioFocusRequest(null);

		AudioFocusRequestCompat audioFocusRequest = new AudioFocusRequestCompat.Builder(AudioManagerCompat.AUDIOFOCUS_GAIN)
				.setAudioAttributes(new AudioAttributesCompat.Builder()
						.setContentType(AudioAttributesCompat.CONTENT_TYPE_MUSIC)
						.setFlags(0)
						.setUsage(AudioAttributesCompat.USAGE_MEDIA)
						.build())
				.setOnAudioFocusChangeListener(this)
				.build();

		// Only a granted request is stored, so a later loss or setAudioFocusRequest(null) abandons
		// exactly that request.
		if (AudioManagerCompat.requestAudioFocus(am, audioFocusRequest) != AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
			return false;
		}

		setAudioFocusRequest(audioFocusRequest);
		return true;
	}

	/**
	 * Exports the given files to the destination URI; the files are deleted whether or not the
	 * export succeeds, and the request is delivered with code 0 only on success.
	 */
	public static final class FileTransferTask extends FileExportTask {

		public static final int RESULT_CODE = 0;

		public final TranscodeRequest request;

		public FileTransferTask(@NonNull Context context, @NonNull Uri destinationUri, @NonNull TranscodeRequest request) {
			super(context, null);

			this.request = request;
			destination = destinationUri;
		}

		@Override
		public final Void doInBackground(File... sets) {
			try {
				export(Stream.of(sets)
						.map(Uri::fromFile)
						.toArray(Uri[]::new));
			} catch (IOException e) {
				// On an IOException the error is reported and no result is delivered.
				ErrorReporter.getInstance().report(e);
				return null;
			} finally {
				Stream.of(sets)
						.filter(File::exists)
						.forEach(File::delete);
			}

			deliverResult(0, request);
			return null;
		}
	}

	public MediaTranscoder transcoder;

	/**
	 * Shuts a transcoder down off the calling thread: it installs the task's signal, interrupts
	 * the input thread, waits for the input and then the output thread, and then releases
	 * everything.
	 */
	public static final class TranscoderStopTask extends CancellableTask<MediaTranscoder> {

		public TranscoderStopTask(@NonNull Context context, @NonNull CancellationSignal signal) {
			super(context, signal);
		}

		@Override
		public final Void doInBackground(MediaTranscoder... transcoders) {
			MediaTranscoder transcoder = Stream.of(transcoders).findFirst().orElse(null);
			if (transcoder != null) {
				CancellationSignal signal = cancellationSignal;
				// The signal is set under the transcoder's own lock, the lock its other code can
				// read it under.
				synchronized (transcoder) {
					transcoder.cancellationSignal = signal;
				}
				transcoder.inputThread.interrupt();
				try {
					try {
						transcoder.inputThread.join();
					} catch (InterruptedException e) {
						// The interrupt status is restored so callers still see it; the nested
						// finally blocks make the output join and every release run even when a
						// join is interrupted.
						Thread.currentThread().interrupt();
					}
				} finally {
					try {
						try {
							transcoder.outputThread.join();
						} catch (InterruptedException e) {
							Thread.currentThread().interrupt();
						}
					} finally {
						Optional.ofNullable(transcoder.handlerThread)
								.filter(Thread::isAlive)
								.ifPresent(HandlerThread::quitSafely);
						transcoder.codec.release();
						transcoder.muxer.release();
						transcoder.cancellationSignal = null;
						// finished is set only after the codec and muxer are released.
						transcoder.finished = true;
					}
				}
			}
			return null;
		}

		@Override
		public final void onPostExecute(Void unused) {
			super.onPostExecute(unused);

			// Delivers code 0 with no data to whatever result handler setTranscoder attached.
			deliverResult(0, null);
		}
	}

	/**
	 * Passing the current transcoder does nothing; passing null stops recording.
	 */
	public synchronized void setTranscoder(@Nullable MediaTranscoder transcoder) {
		if (transcoder == this.transcoder) {
			return;
		}

		if (this.transcoder != null) {
			// The old transcoder is told to end before its stop task starts; the flag read next
			// defaults to true when absent.
			this.transcoder.maybeSignalEnd();

			Bundle transcoderParcel = (Bundle) Objects.requireNonNull(this.transcoder.parcel);
			boolean sendMessage = transcoderParcel.getBoolean("TRANSCODER_SHOULD_SEND_SERVICE_MESSAGE", true);
			// Each stop gets a fresh signal, kept in both fields so transcodeSignal can cancel
			// this particular stop.
			cancellationSignal = new CancellationSignal();
			transcodeSignal = cancellationSignal;
			TranscoderStopTask stopTask = new TranscoderStopTask(context, cancellationSignal);

			if (sendMessage) {
				sendMessage(MSG_RECORD_STOPPED, null, 0);
				if (handler != null) {
					// The task's result is posted under the same message type as the stop notice.
					stopTask.setResultHandler(MSG_RECORD_STOPPED, handler);
				}
			}

			stopTask.execute(new MediaTranscoder[]{this.transcoder});
		}

		this.transcoder = transcoder;
		sendMessage(MSG_TRANSCODER_CHANGED, null, 0);
	}

	/**
	 * Returns a pair of nulls when nothing records; otherwise the URI startTranscoder stored under
	 * "TRANSCODER_URI", throwing when it is missing.
	 */
	public synchronized Pair<MediaTranscoder, Uri> getTranscodeSession() {
		if (transcoder == null) {
			return Pair.create(null, null);
		}

		Bundle transcoderParcel = (Bundle) Objects.requireNonNull(transcoder.parcel);
		Uri uri = Objects.requireNonNull((Uri) transcoderParcel.getParcelable("TRANSCODER_URI"));
		return Pair.create(transcoder, uri);
	}

	/**
	 * Picks an encoder for the format, opens an output, configures and starts the codec and both
	 * threads, then installs the transcoder, which stops any previous one.
	 */
	public void startTranscoder(@NonNull MediaFormat format, @NonNull Uri destinationUri, int transcoderId) throws IOException {
		String codecName = null;

		MediaCodecList codecList = new MediaCodecList(MediaCodecList.REGULAR_CODECS);
		codecName = codecList.findEncoderForFormat(format);
		if (codecName == null) {
			throw new IllegalArgumentException("unable to find encoder for format: " + format);
		}

		String fileType = destinationUri.getLastPathSegment();

		MediaTranscoder transcoder = null;

		// A transcoderId of −1 makes the descriptor route mandatory; otherwise it is tried only
		// when the config allows it and the preference, defaulting to true, is on.
		boolean fdMandatory = transcoderId == -1, fdEnabled = Config.isEnabled(ConfigKey.TRANSCODER_MEDIA_MUXER_FILE_DESCRIPTOR_ALLOWED)
				&& PreferenceStore.fromContext(context).findBoolean(PreferenceKey.RAOP_SERVER_TRANSCODER_MEDIA_MUXER_FILE_DESCRIPTOR_ENABLED).orElse(Boolean.TRUE);

		ContentResolver resolver = context.getContentResolver();

		if (fdMandatory || fdEnabled) {
			// Mode "wt" opens the destination for writing and truncates it.
			@SuppressLint("Recycle") ParcelFileDescriptor outputDescriptor = resolver.openFileDescriptor(destinationUri, "wt");
			if (outputDescriptor != null) {
				try {
					transcoder = new MediaTranscoder(outputDescriptor, codecName, transcoderId);
				} catch (IllegalArgumentException | IOException e) {
					// Only the mandatory route rethrows; otherwise the failure falls through to
					// the file route below.
					if (fdMandatory) {
						if (e instanceof IOException) {
							throw (IOException) e;
						}
						throw new IllegalArgumentException(e);
					}
				} finally {
					// On success the descriptor stays open for the transcoder
					if (transcoder == null) {
						outputDescriptor.close();
					}
				}
			}
		}

		// Also reached when openFileDescriptor returns null, mandatory route or not.
		if (transcoder == null) {
			outputFile: {
				// A file: URI is written directly; any other URI gets a temporary file in the
				// cache directory, whose null suffix makes createTempFile use ".tmp".
				if ("file".equalsIgnoreCase(destinationUri.getScheme())) {
					File outputFile = new File(URI.create(destinationUri.toString()));
					transcoder = new MediaTranscoder(outputFile, codecName, transcoderId);

					break outputFile;
				}

				File cacheDir = context.getCacheDir();
				File outputFile = File.createTempFile("dxl", null, cacheDir);
				transcoder = new MediaTranscoder(outputFile, codecName, transcoderId);

				break outputFile;
			}
		}

		// Transcoder callbacks arrive on the main thread.
		Handler transcoderHandler = new Handler(Looper.getMainLooper());
		transcoder.listener = this;
		transcoder.callbackHandler = transcoderHandler;

		// Read back by setTranscoder and getTranscodeSession; setting the flag to false would
		// suppress the stop notice.
		Bundle transcoderParcel = new Bundle(2);
		transcoderParcel.putParcelable("TRANSCODER_URI", destinationUri);
		transcoderParcel.putBoolean("TRANSCODER_SHOULD_SEND_SERVICE_MESSAGE", true);
		transcoder.parcel = transcoderParcel;

		Stream.of(MediaFormat.KEY_MIME, MediaFormat.KEY_CHANNEL_COUNT, MediaFormat.KEY_SAMPLE_RATE).allMatch(format::containsKey);
		MediaCodec codec = transcoder.codec;
		codec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);

		MediaFormat formatInfo = codec.getInputFormat();
		// bitRate receives the input format's sample rate and frameRate its channel count, so
		// 44100 Hz stereo gives 44100 and 2; getInteger throws when a key is missing.
		transcoder.bitRate = formatInfo.getInteger(MediaFormat.KEY_SAMPLE_RATE);
		transcoder.frameRate = formatInfo.getInteger(MediaFormat.KEY_CHANNEL_COUNT);

		Thread[] threads = new Thread[] {
				transcoder.inputThread,
				transcoder.outputThread
		};

		// Starts the codec and both threads unless both threads already run; starting an already
		// started Thread throws IllegalThreadStateException.
		if (!Stream.of(threads)
				.allMatch(Thread::isAlive)) {
			codec.start();
			transcoder.inputThread.start();
			transcoder.outputThread.start();
		}

		setTranscoder(transcoder);
	}

	public synchronized void setMuted(boolean muted) {
		if (this.muted == muted) {
			return;
		}

		this.muted = muted;
		sendMessage(MSG_MUTED, null, muted ? 1 : 0);
	}

	/**
	 * Throws OperationCanceledException when the signal is already cancelled, before any channel
	 * is closed.
	 */
	public synchronized ChannelGroupFuture getSession(@Nullable CancellationSignal cancellationSignal) {
		Optional.ofNullable(cancellationSignal)
				.ifPresent(CancellationSignal::throwIfCanceled);

		return this.clients.close();
	}

	/**
	 * Closes only active stream clients and groups their close futures into one future over the
	 * group.
	 */
	public DefaultChannelGroupFuture getClientsSnapshot() {
		List<ChannelFuture> futures = streamClients()
				.map(Channel::close)
				.collect(Collectors.toList());
		return new DefaultChannelGroupFuture(this.clients, futures);
	}

	public ChannelGroupFuture close(@Nullable CancellationSignal cancellationSignal) {
		return getSession(cancellationSignal);
	}

	public DefaultChannelGroupFuture closeAllClients() {
		return getClientsSnapshot();
	}

	/**
	 * Audio reaches the transcoder only while the muted flag is set; every call, audio or not,
	 * clears paused and with it buffering.
	 */
	public synchronized void writeAudio(ByteBuffer audio, int sampleRate, int channels) {
		if (transcoder != null) {
			if (audio != null && isMuted()) {
				transcoder.queueInput(audio, sampleRate, channels);
			}
		}

		setPaused(false);
	}

	public Double minimumUserLatency, announcedLatency;

	public synchronized Double getMinimumUserLatency() {
		return minimumUserLatency;
	}

	public synchronized Double getAnnouncedLatency() {
		return announcedLatency;
	}

	public boolean isVolumeSupported(float volume) {
		if (volume >= AudioTrack.getMinVolume()) {
			float trackMaxVolume = AudioTrack.getMaxVolume();
			int comparison = volume < trackMaxVolume ? -1 : volume == trackMaxVolume ? 0 : 1;
		}

		// True unless an active client's handler reports false, so no active clients gives true.
		return !streamClients().map(Channel::getPipeline)
				.map(pipeline -> pipeline.get(RaopAudioHandler.class))
				.map(audioHandler -> audioHandler.isVolumeSupported(volume))
				.collect(Collectors.toSet())
				.contains(Boolean.FALSE);
	}

	public long getClientCount() {
		return streamClients().count();
	}

	public double appliedLatency;

	public synchronized double getAppliedLatency() {
		return appliedLatency;
	}

	public double level;
	public boolean hasLevel = false;

	public synchronized double getLevel() {
		// Reports 0 until a level has been recorded.
		// The level is the user latency while it is enabled; TimingClient adds it to the time the
		// sink presents each synced frame at.
		return userLatencyEnabled ? userLatency : 0d;
	}

	/**
	 * Compared with ==, so a NaN value never matches and posts on every call.
	 */
	public synchronized void setAppliedLatency(double appliedLatency) {
		if (this.appliedLatency == appliedLatency) {
			return;
		}

		this.appliedLatency = appliedLatency;
		sendMessage(MSG_APPLIED_LATENCY_CHANGED, appliedLatency, 0);
	}

	public synchronized void postEvent(Object event) {
		sendMessage(MSG_OTHER_EVENT, event, 0);
	}

	public final Random random = new Random();

	public void updateLatencies(double announcedLatency, double minimumUserLatency, double appliedLatency) {
		synchronized (this) {
			// minimumUserLatency and announcedLatency start null, so the first call always posts a
			// limits change.
			// Boxed equals treats NaN as equal to NaN but 0.0 and -0.0 as different.
			if (!Objects.equals(this.minimumUserLatency, minimumUserLatency) || !Objects.equals(this.announcedLatency, announcedLatency)) {
				this.announcedLatency = announcedLatency;
				this.minimumUserLatency = minimumUserLatency;
				sendMessage(MSG_LATENCY_LIMITS_CHANGED, null, 0);
			}
		}

		// Called outside the block; setAppliedLatency takes the lock itself and posts only when the
		// value changes.
		setAppliedLatency(appliedLatency);
	}

	@Override
	public void onAudioFocusChange(int audioFocusChange) {
		// Only permanent loss forgets the request; transient losses keep it, and every change is
		// posted as arg1.
		if (audioFocusChange == AudioManager.AUDIOFOCUS_LOSS) {
			setAudioFocusRequest(null);
		}

		sendMessage(MSG_AUDIO_FOCUS, null, audioFocusChange);
	}

	public AudioFocusRequestCompat audioFocusRequest;

	/**
	 * Abandons the stored request before replacing it; setting the same reference again does
	 * nothing.
	 */
	public synchronized void setAudioFocusRequest(@Nullable AudioFocusRequestCompat focusRequest) {
		if (this.audioFocusRequest == focusRequest) {
			return;
		}

		if (this.audioFocusRequest != null) {
			Optional.ofNullable(ContextCompat.getSystemService(context, AudioManager.class))
					.ifPresent(am -> AudioManagerCompat.abandonAudioFocusRequest(am, this.audioFocusRequest));
		}

		this.audioFocusRequest = focusRequest;
	}

	/**
	 * Weight of the noise in processAudio's blend; 0 skips blending.
	 */
	public double noiseMix = 0;

	/**
	 * Its fields travel in the order uri, enabled as one byte, startOffset, length; the Parcel
	 * constructor must read them in that same order.
	 */
	public static final class TranscodeRequest implements Parcelable {
		public final long length, startOffset;
		@NonNull
		public final Uri uri;
		public final boolean enabled;

		public TranscodeRequest(@NonNull Uri uri, boolean enabled, long startOffset, long length) {
			this.uri = uri;
			this.enabled = enabled;
			this.startOffset = startOffset;
			this.length = length;
		}

		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(@NonNull Parcel destination, int flags) {
			destination.writeParcelable(uri, flags);
			destination.writeByte((byte) (enabled ? 1 : 0));
			destination.writeLong(startOffset);
			destination.writeLong(length);
		}

		public TranscodeRequest(@NonNull Parcel source) {
			// A null URI in the parcel throws here.
			this.uri = Objects.requireNonNull((Uri) source.readParcelable(Uri.class.getClassLoader()));
			this.enabled = source.readByte() != 0;
			this.startOffset = source.readLong();
			this.length = source.readLong();
		}

		/**
		 * The creator Android's Parcel code looks up to rebuild requests.
		 */
		public static final Parcelable.Creator<TranscodeRequest> CREATOR = new Parcelable.Creator<TranscodeRequest>() {

			@Override
			public TranscodeRequest createFromParcel(Parcel source) {
				return new TranscodeRequest(source);
			}

			@Override
			public TranscodeRequest[] newArray(int size) {
				return new TranscodeRequest[size];
			}
		};
	}

	/**
	 * Reports connected when no external output is required, when there is no AudioManager, or
	 * when any output device has a type outside acceptedCodes; outputs only of types 2 and 18 give
	 * "disconnected".
	 */
	public String getAudioJackStatus() {
		boolean connected;
		if (!PreferenceStore.fromContext(context).getBoolean(PreferenceKey.RAOP_SERVER_REQUIRES_EXTERNAL_OUTPUT, context)) {
			connected = true;
		} else {
			connected = Optional.ofNullable(ContextCompat.getSystemService(context, AudioManager.class))
					.map(am -> Arrays.stream(am.getDevices(AudioManager.GET_DEVICES_OUTPUTS))
							.anyMatch(device -> !acceptedCodes.contains(device.getType())))
					.orElse(Boolean.TRUE);
		}
		return connected ? "connected; type=analog" : "disconnected";
	}

	/**
	 * Integer.equals skips channels attached with SESSION_MODE_NONE or with no attachment.
	 */
	public Stream<Channel> streamClients() {
		return clients.stream()
				.filter(channel -> SESSION_MODE_ACTIVE.equals(channel.getAttachment()));
	}

	public Stream<Float> getClientVolumes() {
		return streamClients().map(Channel::getPipeline)
				.map(pipeline -> pipeline.get(RaopAudioHandler.class))
				.map(RaopAudioHandler::getVolume);
	}

	public synchronized boolean hasTranscoder() {
		return transcoder != null;
	}

	public synchronized boolean isSilenceDetecting() {
		return silenceDetecting;
	}

	public synchronized boolean isMuted() {
		return muted;
	}

	public boolean silenceDetecting;
	public boolean muted;
	public boolean paused;

	/**
	 * Going inactive always clears paused, muted and audio focus, even when already inactive; only
	 * a change of the flag is posted, with the reason headers as the message object.
	 */
	public synchronized void setActive(boolean active, @Nullable HttpHeaders reason) {
		if (!active) {
			setPaused(false);
			setMuted(false);
			setAudioFocusRequest(null);
		}

		if (silenceDetecting == active) {
			return;
		}

		silenceDetecting = active;
		sendMessage(MSG_SILENCE_DETECTING, reason, silenceDetecting ? 1 : 0);
	}

	public synchronized void setPaused(boolean paused) {
		if (this.paused == paused) {
			return;
		}

		this.paused = paused;
		// buffering always mirrors paused, so the two change together.
		buffering = paused;
		sendMessage(MSG_PAUSED, null, paused ? 1 : 0);
	}

	// The names the service and its helpers read the server by.
	public static final String TAG = RaopServer.class.getSimpleName();

	// Characters a server name may not hold, since '@' separates the address from the name.
	public static final Set<Character> INVALID_NAME_TOKENS = ignoredSdpChars;

	/**
	 * The same map object as txtRecords.
	 */
	public static final Map<String, String> PROPERTIES = txtRecords;

	public final String identifier;

	// Set by the latency dialog (under this lock) and read by getLevel.
	public double userLatency;
	/**
	 * When false, getLevel reports 0 whatever userLatency holds.
	 */
	public boolean userLatencyEnabled;

	// True while the sink has run out of queued audio (see setPaused).
	public boolean buffering;

	// The signal of the running stop-and-export task; cancelling it abandons the export.
	public CancellationSignal transcodeSignal = cancellationSignal;

	public synchronized boolean isPlaying() {
		// processAudio sets this flag once audible audio arrives after a start.
		return isMuted();
	}

	public synchronized boolean isStreamConnected() {
		// Set by RECORD and cleared by TEARDOWN or the client closing (setActive).
		return isSilenceDetecting();
	}

	/**
	 * The lowest user latency the sender's timing allows, from the last sync; null before one.
	 */
	public Double getUserLatency() {
		return getMinimumUserLatency();
	}

	/**
	 * The latency the sender's sync packets announce, in seconds; null before the first sync.
	 */
	public Double getDeviceLatency() {
		return getAnnouncedLatency();
	}

	/**
	 * Drops active clients whose pipeline has no RaopAudioHandler.
	 */
	public Stream<RaopAudioHandler> streamAudioHandlers() {
		return streamClients().map(Channel::getPipeline)
				.map(pipeline -> pipeline.get(RaopAudioHandler.class))
				.filter(Objects::nonNull);
	}

	/**
	 * The stream's clock at the playback head of the first playing client, in seconds; 0 with none.
	 */
	public double getStreamTime() {
		// Skips handlers with no output; "first" follows the group's iteration order, not the
		// order clients connected in.
		return streamAudioHandlers().map(RaopAudioHandler::getOutput)
				.filter(Objects::nonNull)
				.mapToDouble(output -> output.sink.getPlaybackSeconds())
				.findFirst()
				.orElse(0d);
	}

	/**
	 * Sets the playback volume of every active client, over what the sender asked for.
	 */
	public void setVolumeOverride(float volume) {
		// Reaches only active clients that have an audio handler.
		streamAudioHandlers().forEach(audioHandler -> audioHandler.setVolume(volume));
	}

	/**
	 * null stops the current recording; a different transcoder replaces it after the old one is
	 * stopped.
	 */
	public void stopTranscoding(@Nullable MediaTranscoder next) {
		setTranscoder(next);
	}
}
