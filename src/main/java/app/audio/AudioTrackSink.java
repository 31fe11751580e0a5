/*
 * Plays 16-bit stereo PCM at 44100 Hz through an AudioTrack and places each incoming packet at a
 * frame position on a timeline. Producers call write, which copies a packet into a pooled direct
 * buffer and queues it by position in pendingBuffers. The writer thread takes the lowest entry and
 * pads with silence, trims overlap or drops the packet so that the track's written frame count
 * meets the packet's local frame position. Callbacks registered at positions are posted through
 * the listener once the writer handles a packet at or past them, and flush moves the start
 * position so older packets are discarded. The clock fields map frames to NTP-epoch seconds, and
 * syncClock shifts positionOffset, which turns media positions into local frames; the constructor
 * does not start writerThread.
 */
package app.audio;

import android.media.AudioAttributes;
import android.media.AudioFormat;
import android.media.AudioTimestamp;
import android.media.AudioTrack;
import android.text.TextUtils;
import android.util.Pair;

import androidx.media.AudioAttributesCompat;

import app.norviren.stream.AudioOutputConfig;
import pooling.BoundedBufferPool;
import app.buffer.PoolDefaults;
import app.buffer.SimpleBufferPool;
import crashreport.ErrorReporter;
import playback.PlaybackListener;
import app.pool.PoolBase;
import app.pool.SynchronizedObjectPool;
import app.time.Durations;
import androidx.collection.ArraySet;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.time.Duration;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentNavigableMap;
import java.util.concurrent.ConcurrentSkipListMap;
import java.util.concurrent.TimeUnit;

public final class AudioTrackSink implements AudioSink {
    public final static float minVolume = AudioTrack.getMinVolume();
    public final static float maxVolume = AudioTrack.getMaxVolume();

    /**
     * Static pool shared by every sink; each instance's bufferAllocatorPool is built on top of it.
     */
    public final static SimpleBufferPool<ByteBuffer> bufferPool = new SimpleBufferPool<ByteBuffer>();

    static {
        // Configured once when the class loads, before any sink creates its own pool over it.
        bufferPool.setMonitor(false);
        bufferPool.setMinimumBufferCount(-1);
        bufferPool.setMaximumBufferCount(32);
        bufferPool.setBufferCapacityLimit(512);
        bufferPool.setClock(Durations.orDefault(Duration.ofMillis(TimeUnit.SECONDS.toMillis(30L)), PoolDefaults.DEFAULT_DURATION));
    }

    /**
     * Creates direct buffers of one fixed size in native byte order; the sink sizes them to
     * chunkBuffer's capacity, so each pooled buffer holds one bufferFrames-long packet.
     */
    public static final class ByteBufferAllocator extends PoolBase<ByteBuffer> {
        public final int size;

        public ByteBufferAllocator(int size) {
            this.size = size;
        }

        @Override
        public ByteBuffer create() {
            return ByteBuffer.allocateDirect(this.size).order(this.byteOrder);
        }

        /**
         * Although declared after create, this is set when the allocator is constructed, so create
         * never sees it unset.
         */
        public final ByteOrder byteOrder = ByteOrder.nativeOrder();
    }

    /**
     * Converts a position in local frames to clock seconds.
     * @param frames The position in frames.
     * @return The converted time in seconds
     */
    public synchronized double toClockSeconds(long frames) {
        // Example: clockOffset 1000.0, positionOffset 500, frames 88700 gives 1000.0 + 88200 /
        // 44100 = 1002.0.
        return clockOffset + (double)(frames - positionOffset) / (double)sampleRate;
    }

    /**
     * Converts a media position to a position in local frames.
     * @param position Media position in frames.
     * @return The position relative to the local frame counter
     */
    public synchronized long toLocalFrames(long position) {
        return position - positionOffset;
    }

    /**
     * A timestamp frame offset that stays unchanged for longer than this is treated as frozen by
     * getTimestampPosition.
     */
    public final long staleTimeoutNanos = TimeUnit.SECONDS.toNanos(5);

    /**
     * Queues the given buffer data for playback at the given position.
     */
    public synchronized void write(long position, ByteBuffer buffer) {
        // Packets at or before the position set by flush are dropped, which matches the writer
        // thread's own discard rule.
        if (position <= startPosition) {
            return;
        }

        int remaining = buffer.remaining();
        double bufferSeconds = (double)remaining / (double)(sampleRate * bytesPerFrame);
        long writtenFrames = getFramesWritten();

        // Seconds between the end of this packet on the local frame counter and the frames already
        // handed to the track; positive means the packet lies ahead. Example: local position
        // 441000, 1024 bytes (256 frames), 0 frames written gives about 10.006 s, so the packet is
        // skipped.
        double remainingSecondsSpout =
            (double)(toLocalFrames(position) + remaining / bytesPerFrame - writtenFrames) / (double)sampleRate;

        maxWrittenPosition = Math.max(maxWrittenPosition, position);

        // Since bufferSeconds is never negative, this reduces to skipping packets more than 10
        // seconds ahead of the written data, before any pooled buffer is taken.
        if (!(remainingSecondsSpout < -bufferSeconds) && remainingSecondsSpout > 10.0) {
            // Skip packets that are too far in the future
            return;
        }

        ByteBuffer data;

        try {
            // A failed acquire drops the packet without queuing it.
            data = bufferRecycler.acquire();
        } catch (Exception exception) {
            return;
        }

        // The pooled buffer is filled from the caller's buffer, which consumes it, and then
        // flipped for reading; the packet must fit in the pooled buffer's capacity or put throws
        // BufferOverflowException.
        data.clear(); {
            data.put(buffer);
        } data.flip();

        if (listener != null) {
            getPlaybackSeconds();

            // After a flush to a nonzero position, the listener's return value decides whether the
            // next packet is still flagged as the first one.
            if (startPending) {
                startPending = listener.processAudio(data, true);
            } else {
                listener.processAudio(data, false);
            }
        }

        // Keyed by media position, so the writer thread takes packets in position order; a second
        // packet at the same position replaces the first.
        pendingBuffers.put(position, data);
    }

    public final ConcurrentSkipListMap<Long /* position */, ByteBuffer> pendingBuffers = new ConcurrentSkipListMap<>();

    /**
     * Callbacks grouped by the frame position that must be reached before they are posted; the
     * sorted keys let dispatchCallbacks take everything up to a position in one head view.
     */
    public final ConcurrentSkipListMap<Long /* position */, Set<Object>> callbacksByPosition = new ConcurrentSkipListMap<>();

    /**
     * @param position The position in frames where the callback should be
     *   invoked.
     */
    public synchronized boolean registerCallback(long position, Object callback) {
        // Without a listener there is nothing to post through, so nothing is registered.
        if (listener == null) {
            return false;
        }

        Set<Object> callbacks = callbacksByPosition.get(position);

        if (callbacks == null) {
            // ArraySet keeps each callback object once per position, so registering the same
            // object twice at one position posts it once.
            callbacks = new ArraySet<Object>();
            callbacksByPosition.put(position, callbacks);
        }

        callbacks.add(callback);

        return true;
    }

    /**
     * Resets the start position of the sink and clears the buffer pool.
     * @param processPending If true triggers pending callbacks otherwise they are discarded.
     * @param position The position from which we start buffering.
     */
    public synchronized void flush(boolean processPending, long position) {
        if (processPending) {
            // Callbacks up to the new position are posted before the map is cleared; without this
            // they would be discarded with the rest.
            dispatchCallbacks(position);
        }

        startPosition = position;
        // A flush to position 0 is a start from the beginning and does not flag the next packet as
        // a start.
        startPending = (listener != null) && (position != 0);
        // Queued packets stay in pendingBuffers; the writer thread removes those at or before
        // startPosition as it reaches them.
        callbacksByPosition.clear();
        try {
            bufferRecycler.clear();
       } catch (Exception exception) {
           ErrorReporter.getInstance().report(exception);
       }
    }

    /**
     * Holds (nanoTime, frame offset) from the last timestamp that changed the offset, or (-1,
     * offset) once the offset was found frozen.
     */
    public Pair<Long, Long> lastTimestamp;

    public synchronized long getTimestampPosition() {
        // A first value of -1 marks a frame offset that stopped changing; keep returning it
        if (lastTimestamp != null && lastTimestamp.first == -1) {
            return lastTimestamp.second;
        }

        AudioTimestamp audioTimestamp = new AudioTimestamp();
        if (!audioTrack.getTimestamp(audioTimestamp)) {
            // Before the track can report a timestamp, an offset of 0 is used.
            return 0;
        }

        // Gap between the head position and the frame the timestamp refers to.
        long position = audioTrack.getPlaybackHeadPosition() - audioTimestamp.framePosition;

        // If the position is the same as the last cached value we don't update the last timestamp but check whether it has stayed unchanged for too long
        if (lastTimestamp == null || position != lastTimestamp.second) {
            lastTimestamp = Pair.create(audioTimestamp.nanoTime, position);
        } else if (audioTimestamp.nanoTime - lastTimestamp.first > staleTimeoutNanos) {
            // Example: offset 120 first seen at 1,000,000,000 ns and still 120 at 6,500,000,000 ns
            // passes the 5 s limit, so the -1 marker is stored and the early return serves 120
            // while it stays set.
            lastTimestamp = Pair.create(-1L, position);
        }

        return position;
    }

    public synchronized long getFramesWritten() {
        return framesWritten;
    }

    /**
     * Get the clock time written up to.
     */
    public synchronized double getWriterClockSeconds() {
        return clockOffset + (double)getFramesWritten() / (double)sampleRate;
    }

    /**
     * Get the clock time at the current playback position.
     */
    public synchronized double getPlaybackSeconds() {
        // While the track is not playing the head position counts as 0, so the result is just
        // clockOffset.
        return clockOffset + (double)(audioTrack.getPlayState() != AudioTrack.PLAYSTATE_PLAYING
            ? 0
            : (long)audioTrack.getPlaybackHeadPosition()) / (double)sampleRate;
    }

    /**
     * NTP-epoch seconds that local frame 0 corresponds to; set by resetClock.
     */
    public double clockOffset;
    /**
     * Frames subtracted from media positions to get local frame numbers; set by syncClock.
     */
    public long positionOffset;
    /**
     * Packets and callbacks at or before this media position are discarded; set by flush.
     */
    public long startPosition;

    public float volume = AudioTrack.getMaxVolume();
    public float targetVolume = AudioTrack.getMaxVolume();

    public synchronized float getVolume() {
        return volume;
    }


    public synchronized void dispatchCallbacks(long playbackPosition) {
        if (callbacksByPosition.isEmpty()) {
            return;
        }

        // Inclusive head view, so callbacks registered exactly at the playback position are posted
        // too.
        ConcurrentNavigableMap<Long, Set<Object>> pendingCallbacks = callbacksByPosition.headMap(playbackPosition, true);

        Iterator<Set<Object>> callbackSets = pendingCallbacks.values().iterator();

        while (callbackSets.hasNext()) {
            Set<Object> items = callbackSets.next();

            // Removing through the view's iterator removes the entry from callbacksByPosition
            // itself, so each set is posted at most once.
            callbackSets.remove();

            if (listener != null) {
                for (Object item : items) {
                    listener.postEvent(item);
                }
            }
        }

        assert(pendingCallbacks.isEmpty());
    }

    /**
     * Resets the clock by setting the clock offset to now.
     */
    public synchronized void resetClock() {
        // Seconds between the NTP epoch (1900) and the Unix epoch (1970)
        clockOffset = System.currentTimeMillis() * 0.001 + 2.2089888E09;
    }

    /**
     * Sync the clock so that the given time points to the given position
     * @param clockSeconds The clock time to sync to
     * @param position The position that points to the clock
     */
    public synchronized void syncClock(long position, double clockSeconds) {
        getPlaybackSeconds();

        // Example: position 100000, clockSeconds one second past clockOffset (44100 frames) and a
        // timestamp offset of 0 give positionOffset 55900, so toLocalFrames(100000) returns 44100.
        positionOffset = position - Math.round((clockSeconds - clockOffset) * sampleRate) - getTimestampPosition();
    }



    /**
     * Optional; each use is guarded by a null check, and without it write skips processAudio and
     * registerCallback refuses callbacks.
     */
    public final PlaybackListener listener;

    public final int sampleRate;
    /**
     * Two channels of 16-bit samples, matching the stereo PCM_16BIT format built below.
     */
    public final int bytesPerFrame;
    public final int bufferFrames;

    /**
     * Scratch buffer of one bufferFrames-long packet that writeSilence fills.
     */
    public final ByteBuffer chunkBuffer;
    public final BoundedBufferPool<ByteBuffer> bufferAllocatorPool;
    public final SynchronizedObjectPool<ByteBuffer> bufferRecycler;

    public final AudioTrack audioTrack;
    /**
     * Frames accepted by the track so far; updated only in writeChunk under the sink's lock, and
     * the basis for all packet placement.
     */
    public long framesWritten = 0;
    public long maxWrittenPosition = 0;
    public boolean startPending;

    public final ByteBuffer patternBuffer;

    public AudioTrackSink(AudioSource dataSource, PlaybackListener listener, int maxChannelCount) {
        this.listener = listener;
        this.sampleRate = 44100;
        // The source must be an AudioOutputConfig or this cast throws ClassCastException.
        this.bufferFrames = ((AudioOutputConfig)dataSource).framesPerBuffer;
        this.bytesPerFrame = 4;

        int bufferSize = this.bufferFrames * this.bytesPerFrame;

        this.chunkBuffer = ByteBuffer.allocateDirect(bufferSize);

        // 50 ms of audio, rounded up to a power of two
        int recommendedSize = (int)Math.pow(2,
            Math.ceil(Math.log((double)(this.sampleRate * 0.05 * this.bytesPerFrame)) / Math.log(2))
        );

        // Rounds the size up to a whole number of maxChannelCount * 4-byte groups. Example: 44100
        // * 0.05 * 4 = 8820 bytes, log2 about 13.1, so 2^14 = 16384; with 2 channels that is
        // already a multiple of 8, with 6 channels it becomes 683 * 24 = 16392.
        int bufferSizeInBytes = (int)(Math.ceil((double)recommendedSize / (double)(maxChannelCount * 4)) * (maxChannelCount * 4));

        this.bufferAllocatorPool = new BoundedBufferPool<ByteBuffer>(new ByteBufferAllocator(this.chunkBuffer.capacity()), bufferPool);
        this.bufferRecycler = new SynchronizedObjectPool<ByteBuffer>(this.bufferAllocatorPool);

        AudioAttributesCompat attributes = new AudioAttributesCompat.Builder()
            .setContentType(AudioAttributesCompat.CONTENT_TYPE_MUSIC)
            .setFlags(0)
            .build();

        AudioFormat format = new AudioFormat.Builder()
            .setChannelMask(AudioFormat.CHANNEL_OUT_STEREO)
            .setEncoding(AudioFormat.ENCODING_PCM_16BIT)
            .setSampleRate(this.sampleRate)
            .build();

        this.audioTrack = new AudioTrack(
            (AudioAttributes)attributes.unwrap(),
            format,
            bufferSizeInBytes,
            AudioTrack.MODE_STREAM,
            0
        );

        this.patternBuffer = ByteBuffer.allocateDirect(this.bytesPerFrame);

        // Field initializers run before this constructor body, so writerThread already exists
        // here; it is only prioritised, not started.
        Thread writer = writerThread;

        writer.setPriority(9);

        // Clock starts at construction time in NTP-epoch seconds.
        resetClock();
    }

    public final Thread writerThread = new Thread(
        new Runnable() {
            private final float silentVolume;

            {
                TextUtils.join(".", new String[]{"b", Thread.currentThread().toString()});
                // The minimum volume is used whenever the writer pauses or shuts down.
                silentVolume = AudioTrack.getMinVolume();
            }

            // Fills the last-frame pattern with silence
            public final void initPattern() {
                patternBuffer.clear();
                try {
                    for (int patternIndex = 0, patternsLength = patternBuffer.limit(); patternIndex < patternsLength; patternIndex++) {
                        patternBuffer.put((byte)0);

                        continue;
                    }
                } finally {
                    patternBuffer.position(0);
                }
            }

            public final void writeChunk(ByteBuffer data, int dataFromIndex, int dataLength) {
                // Start index and length are clamped to the bytes remaining, so a null buffer or
                // an empty range writes nothing.
                int packetBytes = data == null ? 0 : data.remaining();
                int packetFromIndex = Math.min(dataFromIndex, packetBytes);
                int packetLength = Math.min(dataLength, data == null ? 0 : packetBytes - packetFromIndex);

                if (packetLength <= 0) {
                    return;
                }

                data.position(packetFromIndex);

                // Blocks until the track accepts the bytes, which paces this thread to playback.
                int writeResult = audioTrack.write(data, packetLength, AudioTrack.WRITE_BLOCKING);

                // On an error code nothing is counted, so the caller sees framesWritten unchanged.
                if (writeResult == AudioTrack.ERROR_DEAD_OBJECT || writeResult == AudioTrack.ERROR_BAD_VALUE ||
                    writeResult == AudioTrack.ERROR_INVALID_OPERATION || writeResult == AudioTrack.ERROR) {
                    return;
                }

                synchronized (AudioTrackSink.this) {
                    // Partial writes count whole frames only.
                    framesWritten += writeResult / bytesPerFrame;
                    // Remember the last written frame so silence can repeat it
                    patternBuffer.clear();
                    try {
                        for (int patternIndex = 0, patternsLength = patternBuffer.limit(); patternIndex < patternsLength; patternIndex++) {
                            // Copies the last bytesPerFrame bytes of the written range; for
                            // patternIndex 0..3 this reads from + length - 4 through from + length
                            // - 1.
                            patternBuffer.put(data.get((packetFromIndex + packetLength) - (bytesPerFrame - patternIndex)));

                            continue;
                        }
                    } finally {
                        patternBuffer.position(0);
                    }
                }

                if (listener != null) {
                    listener.writeAudio(data, packetFromIndex, packetLength);
                }
            }

            public final void writeSilence(int frames) {
                chunkBuffer.clear();

                for (int patternIndex = 0; patternIndex < chunkBuffer.limit(); patternIndex++) {
                    // Every frame of the chunk repeats the stored pattern frame, which is zeros
                    // after initPattern or the last written frame.
                    byte sample = patternBuffer.get(patternIndex % bytesPerFrame);

                    chunkBuffer.put(sample);
                }

                while (frames > 0) {
                    // Each packet holds at most bufferFrames frames.
                    int packetFrames = frames == bufferFrames ? bufferFrames : (frames % bufferFrames);
                    int packetBytes = packetFrames * bytesPerFrame;

                    chunkBuffer.limit(packetBytes);
                    chunkBuffer.position(0);

                    writeChunk(chunkBuffer, 0, packetBytes);

                    frames -= bufferFrames;

                    continue;
                }

                chunkBuffer.position(0);
            }

            @Override
            public final void run() {
                // Per-entry action flags: remove and recycle the entry, post callbacks up to its
                // position, and write one buffer of silence while keeping the entry.
                int dispatchPlaybackPosition = 0;
                int dispatchRemoteEvents = 0;
                int dispatchRemoteEventPosition = 0;
                boolean isPaused = true;

                // Starts muted and playing with a zero pattern so the empty-queue branch can feed
                // silence at once.
                applyVolume(silentVolume);

                audioTrack.play();

                initPattern();

                try {
                    while (!Thread.interrupted()) {
                        dispatchPlaybackPosition = 1;
                        dispatchRemoteEvents = 0;
                        dispatchRemoteEventPosition = 0;

                        Map.Entry<Long, ByteBuffer> pendingFirstEntry = pendingBuffers.firstEntry();

                        if (pendingFirstEntry == null) {
                            if (!isPaused) {
                                // Pausing happens once per empty spell: mute, reset the pattern to
                                // zeros and notify the listener.
                                isPaused = true;

                                applyVolume(silentVolume);

                                initPattern();

                                if (listener != null) {
                                    listener.setPaused(true);
                                }
                            }

                            // Keeps the track fed with silence while no packets are queued.
                            writeSilence(bufferFrames);

                            Thread.yield();

                            continue;
                        }

                        long position = pendingFirstEntry.getKey();
                        ByteBuffer data = pendingFirstEntry.getValue();

                        // The flag that removes the entry is already set at the top of the loop,
                        // so the stale packet is dropped and recycled.
                        if (position <= startPosition) {
                            // Skip buffers that precede the known starting position
                            dispatchRemoteEvents = 1;
                        } else {
                            long targetFrames = toLocalFrames(position);
                            long fillFrames = targetFrames - getFramesWritten();

                            if (fillFrames >= -bufferFrames) {
                                dispatchPlaybackPosition = 0;

                                // At least one buffer early: the entry stays queued and a buffer
                                // of silence moves the written count toward it.
                                if (fillFrames >= bufferFrames) {
                                    dispatchRemoteEventPosition = 1;
                                } else {
                                    dispatchPlaybackPosition = 1;

                                    // A paused writer or a changed target restores the sink's
                                    // volume before audible data is written.
                                    if (isPaused || targetVolume != getVolume()) {
                                        synchronized (AudioTrackSink.this) {
                                            applyVolume(volume);
                                        }

                                        if (isPaused) {
                                            if (listener != null) {
                                                listener.setPaused(false);
                                            }

                                            isPaused = false;
                                        }
                                    }

                                    int packetBytes = data == null ? 0 : data.remaining();

                                    // Ensure alignment of packetBytes
                                    if ((packetBytes % bytesPerFrame) != 0) {
                                        // Example: 1030 bytes drop to 1028, so only whole 4-byte
                                        // frames are written.
                                        packetBytes -= (packetBytes % bytesPerFrame);
                                    }

                                    int packetFromIndex = 0;

                                    while (true) {
                                        long writtenFrames = getFramesWritten();

                                        fillFrames = targetFrames - writtenFrames;

                                        // Within 0.0001 s, which is 4.41 frames at 44100 Hz, the
                                        // packet counts as aligned, so offsets of up to 4 frames
                                        // are written without adjustment.
                                        if (Math.abs((double)fillFrames / (double)sampleRate) <= 0.0001) {
                                            writeChunk(data, packetFromIndex, packetBytes);
                                            break;
                                        }

                                        if (fillFrames > 0) {
                                            // Pads the gap with silence so the packet starts at
                                            // its target frame.
                                            writeSilence((int)fillFrames);

                                            // No frames were written, so the track reported an error
                                            if (getFramesWritten() == writtenFrames) {
                                                break;
                                            }
                                        } else if (fillFrames < 0) {
                                            // Skip the part of the packet that lies before the frames already written
                                            long overlapFrames = writtenFrames - targetFrames;

                                            // Example: written 1000, target 990 gives an overlap
                                            // of 10 frames, so 40 bytes are skipped and the target
                                            // becomes 1000, which the next pass writes; writeChunk
                                            // clamps the length to the bytes left after the skip.
                                            packetFromIndex = (int)(bytesPerFrame * overlapFrames + packetFromIndex);

                                            targetFrames += overlapFrames;
                                        } else {
                                            // Unreachable, since a zero gap already passes the
                                            // alignment test.
                                            throw new IllegalStateException();
                                        }

                                        continue;
                                    }

                                    dispatchRemoteEvents = 1;
                                    dispatchRemoteEventPosition = 0;
                                }
                            } else {
                                // More than one buffer late: the packet is dropped and its
                                // callbacks are posted.
                                dispatchPlaybackPosition = 1;
                                dispatchRemoteEvents = 1;
                                dispatchRemoteEventPosition = 0;
                            }
                        }

                        if (dispatchPlaybackPosition != 0) {
                            pendingBuffers.remove(position);

                            if (data != null) {
                                try {
                                    // Returns the packet buffer to the pool that write acquires
                                    // from.
                                    bufferRecycler.write(data);
                                } catch (Exception ignored) {
                                }
                            }
                        }

                        if (dispatchRemoteEvents != 0) {
                            dispatchCallbacks(position);
                        }

                        if (dispatchRemoteEventPosition != 0) {
                            writeSilence(bufferFrames);
                        }

                        // Interrupting the thread ends the loop; the finally block then mutes,
                        // stops and releases the track.
                        Thread.yield();
                    }
                } finally {
                    applyVolume(silentVolume);

                    audioTrack.stop();
                    audioTrack.release();

                    // Closes the pool after the track is released so no further buffers are handed
                    // out by this sink.
                    bufferRecycler.close();

                    if (listener != null) {
                        // A null buffer with length 0 tells the listener that output has ended.
                        listener.writeAudio(null, 0, 0);
                    }
                }
            }
        },
        "AudioTrack Data Writer"
    );

    public int applyVolume(float value) {
        // Records the requested value even when the clamped value differs from it.
        targetVolume = value;

        // The value is clamped into [minVolume, maxVolume] before it reaches the track, and the
        // track's status code is returned.
        int result = audioTrack.setVolume(Math.max(Math.max(minVolume, Math.min(maxVolume, value)), Math.max(minVolume, Math.min(maxVolume, value))));

        return (int)result;
    }
}
