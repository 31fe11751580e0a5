/*
 * Handles messages posted to the media browser service's handlers, with the constructor's type
 * choosing between two message sets. Type 0 routes seven message kinds: two are passed to service
 * methods, and the rest handle connection changes, outgoing remote commands, artwork removal,
 * playback state pushes and a trial timer that reposts itself. Any other type handles four DACP
 * client events: a discovered remote service, a string event, a command response and a command
 * failure. Both paths first check the service's mCancelSignal and return false without touching
 * any state once it is cancelled.
 */
package app.media;

import android.media.AudioTrack;
import android.net.Uri;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.text.TextUtils;

import com.dalrato.norviren.service.DacpClient;
import com.dalrato.norviren.service.RaopMediaBrowserService;
import com.dalrato.norviren.service.RaopServer;

import app.audioeffects.ValueMapper;
import app.callbacks.ActionConsumer2;
import app.callbacks.DispatchConsumer;
import app.callbacks2.ArrayFactory;
import app.callbacks2.MenuStateConsumer;
import app.effect.ui.MatchPredicate;
import app.telvinix.params.DmapTaggedParameter;
import app.telvinix.params.DmapTaggedParameter.DmapTag;

import audio.AudioCapabilities;
import config.Config;
import config.ConfigKey;
import config.MissingValueException;
import org.jboss.netty.handler.codec.http.HttpHeaders;
import org.jboss.netty.handler.codec.http.HttpResponseStatus;
import util.EnumValues;

import org.javatuples.Quartet;

import java.util.Objects;
import java.util.Optional;
import java.util.stream.IntStream;
import java.util.stream.Stream;

import java.util.Collection;
import java.util.Collections;

public final class MessageCallbacks implements Handler.Callback {
	/**
	 * Selects the handler: 0 goes to handleLegacyMessage, and any other value goes to
	 * handleDacpMessage.
	 */
	public final int type;
	public final RaopMediaBrowserService service;

	public MessageCallbacks(RaopMediaBrowserService service, int type) {
		this.type = type;
		this.service = service;
	}

	@Override
	public boolean handleMessage(Message msg) {
		if (type == 0) {
			return handleLegacyMessage(msg);
		} else {
			return handleDacpMessage(msg);
		}
	}

	private boolean handleLegacyMessage(Message msg) {
		CancellationSignal signal = service.mCancelSignal;
		// Once the service's signal is cancelled, every message is declined with false and nothing
		// below runs.
		if (!signal.isCanceled()) {
			// msg.what is turned into a case number through EnumValues.values(7) and ordinal; a
			// what outside that array throws ArrayIndexOutOfBoundsException, and an unmatched case
			// reaches the IllegalStateException at the end.
			switch (EnumValues.ordinal(EnumValues.values(7)[msg.what])) {
				case 0:
					service.handleArtMessage(msg);
					break;
				case 1: {
					signal.isCanceled();
					// arg1 carries the connection flag: any nonzero value means connected.
					boolean connected = msg.arg1 != 0;
					DacpClient.ServiceDiscoveryListener discovery = service.primaryDeviceListener;
					if (connected) {
						// Discovery is started through the DACP client only when it is not already
						// running and a client exists.
						if (!discovery.discovering) {
							Optional.ofNullable(service.dacpClient).ifPresent(new DispatchConsumer(20, discovery));
						}
						// Requests the dmcp.volume property, then asks for play status updates
						// starting at revision 1.
						String[] params = new String[1];
						String[] properties = {"dmcp.volume"};
						params[0] = DacpClient.encodeQueryParam("properties", TextUtils.join(",", properties));
						service.sendRemoteCommand(DacpClient.RemoteCommand.GET_PROPERTY, null, params);
						service.sendRemoteCommand(DacpClient.RemoteCommand.PLAY_STATUS_UPDATE, null,
								DacpClient.encodeQueryParam("revision-number", Uri.encode("1")));
						break;
					}
					// Disconnected path: stop discovery if it is running, drop the active server,
					// then reset the metadata builder and publish the result when a builder
					// exists.
					if (discovery.discovering) {
						Optional.ofNullable(service.dacpClient).ifPresent(new ActionConsumer2(14, discovery));
					}
					service.setActiveServer(null);
					MetadataBundleBuilder sessionMetadata = service.metadataBuilder;
					if (sessionMetadata != null) {
						sessionMetadata.reset(true);
						service.updateMetadata();
					}
					break;
				}
				case 2: {
					signal.isCanceled();
					Object obj = msg.obj;
					// arg1 must be a RemoteCommand ordinal, and an out-of-range value throws; obj
					// is passed along as the command's payload.
					service.sendRemoteCommand(DacpClient.RemoteCommand.values()[msg.arg1], obj);
					break;
				}
				case 3: {
					signal.isCanceled();
					CancellationSignal artSignal = (CancellationSignal) msg.obj;
					// Artwork keys are removed only when a metadata builder exists and
					// SessionMappers(6) does not map the signal to true; a null signal counts as
					// false, so the artwork is cleared.
					if (service.metadataBuilder != null
							&& !(Boolean) Optional.ofNullable(artSignal).map(new SessionMappers(6)).orElse(Boolean.FALSE)) {
						Bundle metadata = service.metadataBuilder.metadata;
						metadata.remove("android.media.metadata.ART");
						metadata.remove(Keys.METADATA_ART_ID_KEY);
						service.updateMetadata();
					}
					break;
				}
				case 4: {
					signal.isCanceled();
					Object obj = msg.obj;
					Objects.requireNonNull(obj);
					// The payload must be a PlaybackStateCompat and is passed to the media
					// session, if one exists, through MenuStateConsumer.
					PlaybackStateCompat state = (PlaybackStateCompat) obj;
					Optional.ofNullable(service.mediaSession).ifPresent(new MenuStateConsumer(state, 2));
					break;
				}
				case 5:
					service.handlePositionMessage(msg);
					break;
				case 6: {
					signal.isCanceled();
					// The timer step runs only when ValueMapper(25) maps the server to true; with
					// no server or a false result it breaks before the repost below, which stops
					// the timer.
					Optional serverOptional = Optional.ofNullable(service.server).map(new ValueMapper(25));
					if (!(Boolean) serverOptional.orElse(Boolean.FALSE)) {
						break;
					}

					long position = SystemClock.elapsedRealtime();

					// When the clock reading equals the last one, the mix is not recomputed, but
					// the message is still reposted.
					if (position != service.trialLastTime) {
						service.trialLastTime = position;

						// A noise mix is set only while a server exists and entitled is not true;
						// a null entitled counts as false.
						if (service.server != null && !(Boolean) Optional.ofNullable(service.entitled).orElse(Boolean.FALSE)) {
							final long elapsed = service.trialLastTime - service.trialStartTime;
							AudioCapabilities capabilities = AudioCapabilities.get();
							final long trialMs = Config.getDurationFor(ConfigKey._TRIAL_DURATION, capabilities).toMillis();

							double mix;
							// Within the trial window the noise mix stays zero.
							if (elapsed < trialMs) {
								mix = 0.0;
							} else {
								// Once the trial has passed, any transcoder on the server is
								// removed before the mix is computed.
								if (service.server.hasTranscoder()) {
									service.server.setTranscoder(null);
								}

								// Past the trial, ramp the noise volume up over the configured duration
								final long rampMs = Config.getDurationFor(ConfigKey._TRIAL_ENDED_NOISE_RAMP_DURATION, capabilities).toMillis();
								// Example: with a 10 s ramp, 4 s past the trial and a configured
								// volume of 0.5, the mix is 4000/10000 × 0.5 = 0.2; from 10 s on,
								// min caps the ratio at 1 and the mix equals the configured
								// volume. The float cast keeps the division fractional.
								mix = (float) Math.min(rampMs, elapsed - trialMs) / rampMs
										* Config.getValue(ConfigKey._TRIAL_ENDED_NOISE_VOLUME);
							}

							RaopServer server = service.server;
							server.noiseMix = mix;
						}
					}

					// obtainMessage builds a new message with the same what, args and obj, because
					// the Message being handled is recycled after dispatch.
					final Handler handler = msg.getTarget();
					handler.sendMessageDelayed(handler.obtainMessage(msg.what, msg.arg1, msg.arg2, msg.obj),
							RaopMediaBrowserService.TRIAL_UPDATE_INTERVAL.toMillis());
					break;
				}
				default:
					throw new IllegalStateException();
			}

			// Returning true tells the Handler that the message was handled here.
			return true;
		} else {
			return false;
		}
	}

	private boolean handleDacpMessage(Message msg) {
		CancellationSignal signal = service.mCancelSignal;
		if (!signal.isCanceled()) {
			// msg.what is turned into one of four DACP event cases through EnumValues.values(4).
			switch (EnumValues.ordinal(EnumValues.values(4)[msg.what])) {
				case 0: {
					Object obj = msg.obj;
					Objects.requireNonNull(obj);
					DacpClient.DacpServiceInfo info = (DacpClient.DacpServiceInfo) obj;
					// A discovered service becomes the active server only when its dacpId equals
					// the DACP-ID header of the current active client; without an active client
					// the event is ignored.
					HttpHeaders client = service.activeClient;
					if (client != null) {
						String dacpHeader = client.get("DACP-ID");
						if (info.dacpId.equals(dacpHeader)) {
							String activeRemoteHeader = service.activeClient.get("Active-Remote");
							// The Active-Remote header must be present once the IDs match, or
							// requireNonNull throws.
							Objects.requireNonNull(activeRemoteHeader);
							RaopMediaBrowserService.ActiveDacpServerIdentifier server =
									new RaopMediaBrowserService.ActiveDacpServerIdentifier(activeRemoteHeader, info);
							service.setActiveServer(server);

							// For each of the two properties that MatchPredicate(5, server) lets
							// through, ServiceActions kind 8 sends a GET_PROPERTY capability
							// probe.
							Stream.of(new String[] {"dmcp.volume", "dacp.playingtime"})
								.filter(new MatchPredicate(5, server))
								.forEach(new ServiceActions(service, 8));
						}
					}
					break;
				}
				case 1: {
					Object obj = msg.obj;
					Objects.requireNonNull(obj);
					String text = (String) obj;
					break;
				}
				case 2: {
					Object obj = msg.obj;
					Objects.requireNonNull(obj);
					DacpClient.DacpResponse response = (DacpClient.DacpResponse) obj;
					// A 403 response drops the active server. Any other status is judged by
					// SessionMappers(5) on its numeric code, and an empty result throws the
					// MissingValueException.
					if (response.statusCode.equals(HttpResponseStatus.FORBIDDEN)) {
						service.setActiveServer(null);
					} else {
						HttpResponseStatus status = response.statusCode;
						boolean success = (Boolean) Optional.of(status.getCode()).map(new SessionMappers(5))
								.orElseThrow(new MissingValueException(6));
						DacpClient.RemoteCommand command = response.command;
						// The command ordinal picks the follow-up: 0 and 1 record a successful
						// seek command, 9 clears it, 13 and 14 schedule a delayed message, and 16
						// and 17 read property or status payloads; other ordinals do nothing
						// further.
						switch (command.ordinal()) {
							case 0:
							case 1:
								if (success) {
									service.setSeekCommand(command);
								}
								break;
							case 9:
								if (success) {
									service.setSeekCommand(null);
								}
								break;
							case 13:
							case 14:
								if (success) {
									Handler handler = service.mServiceHandler;
									// Posts what 2 with arg1 9 to the service handler after the
									// configured resume delay.
									handler.sendMessageDelayed(handler.obtainMessage(2, 9, 0, null),
											Config.getDuration(ConfigKey.DELAY_SERVICE_FAST_AUTO_PLAY_RESUME_COMMAND).toMillis());
								}
								break;
							case 16:
							case 17: {
								signal.isCanceled();
								// A second judgement on the same status code, through
								// SessionMappers(10), decides whether the payload is used.
								boolean playable = (Boolean) Optional.of(status.getCode()).map(new SessionMappers(10))
										.orElseThrow(new MissingValueException(8));

								Object result = response.extras;
								// Extras holding the capability-check key mark the reply to a
								// ServiceActions kind 8 probe: the property is added to the active
								// server's capableProperties when playable and removed otherwise,
								// and the playback state is republished only if the set changed.
								if (result instanceof Bundle) {
									String checkCommand = ((Bundle) result).getString(Keys.EXTRA_DACP_GET_PROPERTY_CAPABILITY_CHECK_COMMAND_KEY);
									if (checkCommand != null) {
										Collection capable = playable
												? Collections.singleton(checkCommand)
												: Collections.emptyList();
										Iterable checked = Collections.singleton(checkCommand);
										// With no active server the probe result is dropped, but
										// the message still counts as handled.
										if (service.activeServer == null) {
											return true;
										}
										boolean changed = false;
										for (String s : (Iterable<String>) checked) {
											if (capable.contains(s)
													? service.activeServer.capableProperties.add(s)
													: service.activeServer.capableProperties.remove(s)) {
												changed = true;
											}
										}
										if (changed) {
											service.updatePlaybackState();
										}
										return true;
									}
								}

								// Data payloads are read only for a playable status other than 204
								// No Content, and only when a DMAP parameter is present.
								if (playable && !status.equals(HttpResponseStatus.NO_CONTENT)) {
									DmapTaggedParameter dmap = response.parameter;
									if (dmap != null) {
										DmapTag remainingTime = DmapTag.CMGT_REMAINING_TIME;
										DmapTag totalTime = DmapTag.CMGT_TOTAL_TIME;
										Bundle values = dmap.bundle;
										switch (command.ordinal()) {
											case 16: {
												// Ordinal 16 reads the cmgt bundle for the volume
												// and, when it holds a cast key, for track metadata
												// and position.
												Bundle attributeValues = values.getBundle("cmgt");
												if (attributeValues != null) {
													Number volume = DmapTaggedParameter.getNumber(attributeValues, DmapTag.CMGT_VOLUME);
													if (volume != null && service.server != null) {
														// The DMAP volume is on a 0–100 scale: 75 becomes
														// 0.75, and values below 0 or above 100 clamp to 0
														// or 1.
														float f = Math.max(0.0F, Math.min(1.0F, volume.floatValue() / 100.0F));
														// If the server accepts the level, it is clamped
														// again into AudioTrack's minimum–maximum range and
														// sent to the image handler as what 7.
														if (service.server.isVolumeSupported(f)) {
															service.mImageHandler.obtainMessage(7,
																	Float.valueOf(Math.max(AudioTrack.getMinVolume(),
																			Math.min(AudioTrack.getMaxVolume(), f))))
																	.sendToTarget();
														}
													}

													if (service.metadataBuilder != null && attributeValues.containsKey("cast")) {
														service.metadataBuilder.putAttributes(attributeValues, totalTime);
														service.updateMetadata();
														// Position is total minus remaining: a 240000 ms
														// track with 60000 ms remaining is at 180000 ms. The
														// total-time tag must exist once remaining does, or
														// requireNonNull throws.
														Number remaining = DmapTaggedParameter.getNumber(attributeValues, remainingTime);
														if (remaining != null) {
															final long remainingMs = remaining.longValue();
															Number total = DmapTaggedParameter.getNumber(attributeValues, totalTime);
															Objects.requireNonNull(total);
															final long durationMs = total.longValue();
															final long position = durationMs - remainingMs;
															// A negative position, or one beyond the duration,
															// is ignored.
															if (position >= 0L && position <= durationMs) {
																final long time = SystemClock.elapsedRealtime();
																// The playback state is republished only when the
																// position or the timestamp differs from the stored
																// pair.
																if (service.playbackPosition != position || service.positionUpdateTime != time) {
																	service.playbackPosition = position;
																	service.positionUpdateTime = time;
																	service.updatePlaybackState();
																}
															}
														}
													}
												}
												break;
											}
											case 17: {
												// Ordinal 17 needs metadata and a server that is not
												// silence detecting, and it reads cmst only when its
												// DMAP status maps to 200; a missing status maps to
												// -1 and is skipped.
												if (service.metadataBuilder != null) {
													RaopServer server = service.server;
													if (server != null && !server.isSilenceDetecting()) {
														Bundle items = values.getBundle("cmst");
														if (items != null
																&& ((Integer) Optional.ofNullable(DmapTaggedParameter.getNumber(items, DmapTag.DMAP_STATUS))
																		.map(new SessionMappers(11))
																		.orElse(Integer.valueOf(-1))).intValue() == 200) {
															// A missing canp array skips the update, and any
															// length other than four throws
															// IllegalArgumentException; the first entry is taken
															// as the item id.
															int[] intArray = items.getIntArray("canp");
															Stream stream;
															if (intArray == null) {
																stream = null;
															} else {
																stream = IntStream.of(intArray).mapToObj(new ArrayFactory(3));
															}
															Quartet quartet;
															if (stream == null) {
																quartet = null;
															} else {
																Number[] numbers = (Number[]) stream.toArray(new ArrayFactory(4));
																if (numbers == null) {
																	throw new IllegalArgumentException("Array cannot be null");
																}
																if (numbers.length != 4) {
																	throw new IllegalArgumentException("Array must have exactly 4 elements in order to create a Quartet. Size is "
																			+ numbers.length);
																}
																quartet = new Quartet<>(numbers[0], numbers[1], numbers[2], numbers[3]);
															}
															if (quartet != null) {
																final int itemId = ((Number) quartet.getValue0()).intValue();

																MediaMetadataCompat current = (MediaMetadataCompat) Optional.ofNullable(service.mediaSession)
																		.map(new ValueMapper(28)).map(new SessionMappers(12))
																		.orElse(null);
																// The session's current metadata counts as the same
																// item only when it holds the DMAP item id key with
																// an equal value; otherwise the builder is reset and
																// seeded with the new id before the track fields are
																// added.
																boolean sameItem = current != null
																		&& current.containsKey(Keys.METADATA_DMAP_ITEM_ID_KEY)
																		&& current.getLong(Keys.METADATA_DMAP_ITEM_ID_KEY) == itemId;
																if (!sameItem) {
																	service.metadataBuilder.reset(true);

																	Bundle itemValues = new Bundle(1);
																	itemValues.putInt("miid", itemId);
																	service.metadataBuilder.putAttributes(itemValues, DmapTag.DMAP_ITEM_ID);
																}

																service.metadataBuilder.putAttributes(items, DmapTag.CMST_TRACK_NAME,
																		DmapTag.CMST_ARTIST_NAME, DmapTag.CMST_ALBUM_NAME,
																		DmapTag.DAAP_SONG_TIME, totalTime);

																// DURATION reads as -1 when absent, so the remaining
																// time goes through ValueMapper(29) to
																// ElapsedTimeConsumer only for a known duration.
																final long duration = service.metadataBuilder.metadata.getLong("android.media.metadata.DURATION", -1L);
																if (duration >= 0L) {
																	Optional.ofNullable(DmapTaggedParameter.getNumber(items, remainingTime))
																		.map(new ValueMapper(29))
																		.ifPresent(new ElapsedTimeConsumer(service, duration));
																}

																service.updateMetadata();
															}
														}
													}
												}
												break;
											}
											default:
												// The enclosing case is reached only for ordinals 16
												// and 17, which both have arms above.
												throw new IllegalStateException();
										}
									}
								}
								break;
							}
							default:
								break;
						}
					}
					break;
				}
				case 3: {
					Object obj = msg.obj;
					Objects.requireNonNull(obj);
					Throwable error = (Throwable) obj;
					// The failure payload must be a Throwable and arg1 a valid RemoteCommand
					// ordinal, or this throws; the active server is then dropped.
					DacpClient.RemoteCommand command = DacpClient.RemoteCommand.values()[msg.arg1];
					service.setActiveServer(null);
					break;
				}
				default:
					throw new IllegalStateException();
			}

			// Returning true tells the Handler that the message was handled here.
			return true;
		} else {
			return false;
		}
	}
}
