/*
 * Encodes raw buffers with a MediaCodec on two worker threads and writes the result through a
 * Muxer to a file or file descriptor. Producers call queueInput or queueBuffer, which copy the
 * bytes into pendingBuffers under a rising timestamp and notify the input thread. The input thread
 * feeds those buffers to the codec until the END_OF_STREAM marker. The output thread drains
 * encoded buffers, adds the track and starts the muxer at the first sample, keeps timestamps
 * increasing and counts written bytes. Both threads lock the transcoder itself for the queue, byte
 * count and cancellation signal. When output ends, the muxer (if started) and the codec are
 * stopped and a finish callback runs on callbackHandler or inline.
 */
package com.dalrato.norviren.service;

import android.annotation.SuppressLint;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.os.Build;
import android.os.CancellationSignal;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.ParcelFileDescriptor;
import android.os.Parcelable;
import android.os.SystemClock;

import events.MainThreadRunnable;

import java.util.stream.Stream;

import app.media.ValuePredicates;
import app.media.SwitchRunnable;

import media.muxer.FileDescriptorMuxer;
import media.muxer.MediaMuxerAdapter;
import media.muxer.Muxer;

import app.compat.ApiCompat;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Map;
import java.util.concurrent.ConcurrentSkipListMap;
import java.util.concurrent.TimeUnit;

public final class MediaTranscoder {

    // Marker queued after the last input buffer to signal end of stream
    public static final ByteBuffer END_OF_STREAM = ByteBuffer.allocate(0).asReadOnlyBuffer();
    public static final ByteBuffer EMPTY_BUFFER = ByteBuffer.allocate(0);
    /**
     * Feeds pendingBuffers into the codec. Neither constructor starts it, and finishTranscode
     * interrupts it so that a wait on an empty queue ends.
     */
    public final Thread inputThread;
    /**
     * Drains the codec into trackMuxer. It keeps polling while inputThread is alive and gives up
     * after a one-second dequeue timeout once that thread has exited.
     */
    public final Thread outputThread;
    public final MediaCodec codec;
    public final Muxer trackMuxer;
    // The same muxer as trackMuxer, under the name the stop task releases it by
    public final Muxer muxer;
    // No handler thread is used by this transcoder; the stop task quits it only when set and alive
    public HandlerThread handlerThread;
    public final int muxerFormat;
    /**
     * Set only by the descriptor constructor, which leaves outputFile null; the File constructor
     * does the reverse. finishTranscode closes this descriptor when it is non-null.
     */
    public final ParcelFileDescriptor outputDescriptor;
    public final File outputFile;
    /**
     * Queued input keyed by presentation time in microseconds. Because the map is sorted,
     * pollFirstEntry yields the earliest timestamp. Every shown access holds the transcoder's
     * monitor, so the input thread's wait pairs with queueBuffer's notify.
     */
    public final ConcurrentSkipListMap<Long, ByteBuffer> pendingBuffers = new ConcurrentSkipListMap<>();
    /**
     * bitRate and frameRate both divide the byte count in advanceTimeUs, so they need nonzero
     * values before the first buffer is queued.
     */
    public int bitRate;
    public int frameRate;
    /**
     * Checked by maybeSignalEnd; while this is true, no end-of-stream marker is queued from there.
     */
    public boolean finished;
    public TranscodeCallback listener;
    /**
     * When null, the start and finish callbacks run inline on whichever worker thread triggers
     * them.
     */
    public Handler callbackHandler;
    /**
     * Timestamp in microseconds under which the next queued buffer is stored; only advanceTimeUs
     * and setTimeUs change it.
     */
    public long timeUs = 0;
    /**
     * Total encoded sample bytes handed to the muxer, codec-config buffers excluded; its first
     * change away from 0 fires the start callback in setWrittenBytes.
     */
    public long writtenBytes;
    /**
     * Cleared on every writtenBytes change. It is a separate field from the output thread's own
     * pendingTimeUs, which orders timestamps.
     */
    public Long pendingTimeUs;
    /**
     * Stamped lazily with elapsedRealtime by getStartTimeMs and reset to null whenever timeUs
     * changes.
     */
    public Long startTimeMs;
    // When the service first reported this transcode's progress (elapsedRealtime).
    public Long trackingStartRealtime;
    public Parcelable parcel;
    /**
     * Read under the transcoder's lock by both threads' cleanup. Once the signal is canceled,
     * leftover input is not fed and leftover output is not drained before the muxer stops.
     */
    public CancellationSignal cancellationSignal;

    /**
     * Writes through a FileDescriptorMuxer on the descriptor. If that constructor throws
     * IllegalArgumentException on API 26 or later, it falls back to a MediaMuxer opened on the
     * same descriptor.
     */
    public MediaTranscoder(ParcelFileDescriptor file, String codecName, int muxerFormat) throws IOException {
        // Both workers share this group, and neither thread is started here.
        ThreadGroup threadGroup = new ThreadGroup("Transcoder");
        this.inputThread = new Thread(threadGroup, new Runnable() {
            @Override
            public void run() {
                boolean eosSent = false;
                try {
                    // Runs until interrupted: by itself after sending end of stream, after an
                    // InterruptedException from the wait, or by finishTranscode.
                    while (!Thread.interrupted()) {
                        try {
                            Map.Entry<Long, ByteBuffer> buffer;
                            // Waiting on the transcoder's monitor releases the lock so queueBuffer
                            // can add an entry and notify. The loop re-checks the queue because a
                            // wakeup alone does not guarantee an entry.
                            synchronized (MediaTranscoder.this) {
                                while ((buffer = MediaTranscoder.this.pendingBuffers.pollFirstEntry()) == null) {
                                    MediaTranscoder.this.wait();
                                }
                            }
                            // Feeding happens outside the lock because dequeueInputBuffer(-1)
                            // blocks until the codec frees a buffer, and producers must still be
                            // able to queue in the meantime.
                            feedInput(buffer.getKey(), buffer.getValue());
                            if (buffer.getValue() == END_OF_STREAM) {
                                eosSent = true;
                                // The interrupt flag ends the while loop, and eosSent keeps the
                                // finally block from feeding anything queued after the marker.
                                Thread.currentThread().interrupt();
                            }
                        } catch (InterruptedException error) {
                            // wait clears the interrupt status when it throws, so the status is
                            // set again here to end the loop.
                            Thread.currentThread().interrupt();
                        }
                    }
                } finally {
                    // Feed what is still queued unless end of stream was already sent
                    while (!eosSent) {
                        Map.Entry<Long, ByteBuffer> buffer = pollPendingEntry(MediaTranscoder.this);
                        if (buffer == null) {
                            break;
                        }
                        CancellationSignal signal = getCancellationSignal(MediaTranscoder.this);
                        // When the signal is canceled, the rest of the queue, including any
                        // end-of-stream marker, is left unfed.
                        if (signal != null && signal.isCanceled()) {
                            break;
                        }
                        ByteBuffer byteBuffer = buffer.getValue();
                        long presentationTimeUs = buffer.getKey();
                        int bufferIndex = feedInput(presentationTimeUs, byteBuffer);
                        // Unlike the main loop, this drain counts the marker as sent only when the
                        // codec handed out an input buffer for it.
                        if (bufferIndex >= 0) {
                            eosSent = byteBuffer == END_OF_STREAM;
                        }
                    }
                }
            }

            @SuppressLint("WrongConstant")
            private int feedInput(long presentationTimeUs, ByteBuffer byteBuffer) {
                boolean eos = byteBuffer == END_OF_STREAM;
                int inputIndex = codec.dequeueInputBuffer(-1);
                if (inputIndex >= 0) {
                    ByteBuffer inputBuffer = codec.getInputBuffer(inputIndex);
                    if (inputBuffer != null) {
                        if (eos) {
                            // The size passed below is the buffer's position, so the marker adds
                            // no bytes of its own and carries only BUFFER_FLAG_END_OF_STREAM.
                            inputBuffer.limit(inputBuffer.position());
                        } else {
                            inputBuffer.put(byteBuffer);
                        }
                        // The size is the position after copying. For example, a 1024-byte chunk
                        // put into a fresh buffer at position 0 is queued with size 1024.
                        codec.queueInputBuffer(inputIndex, 0, inputBuffer.position(), presentationTimeUs, eos ? MediaCodec.BUFFER_FLAG_END_OF_STREAM : 0);
                    }
                }
                return inputIndex;
            }
        }, "MediaCodecThread");
        this.outputThread = new Thread(threadGroup, new Runnable() {

            // One second in microseconds, used only as the dequeue timeout.
            private final long frameDurationUs = TimeUnit.SECONDS.toMicros(1);
            // Set once the first sample starts the muxer; only then does cleanup drain the codec
            // and stop the muxer.
            private boolean muxerStarted;
            // Timestamp of the last non-config buffer that reached the write step, used to keep
            // muxed timestamps strictly increasing; null until then.
            private Long pendingTimeUs;
            // Muxer track index; stays -1 until drainOutput adds the track at the first sample.
            private int trackId = -1;

            @Override
            public void run() {
                MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
                // Becomes true when drainOutput handles an end-of-stream buffer, and is passed to
                // finishTranscode as its empty flag.
                boolean empty = false;
                try {
                    // Ends at end of stream, or once the input thread has died and a dequeue times
                    // out; leftover output is drained in finally only if the muxer has started.
                    loop:
                    while (!Thread.interrupted()) {
                        int index = codec.dequeueOutputBuffer(info, frameDurationUs);
                        switch (index) {
                            case MediaCodec.INFO_TRY_AGAIN_LATER:
                                // A timeout ends the loop only once the input thread has exited,
                                // so a slow codec is polled again while input may still arrive.
                                if (inputThread.isAlive()) {
                                    continue;
                                }
                                break loop;
                            // This break leaves only the switch, so a format change just polls
                            // again; drainOutput later adds the track from the codec's current
                            // output format.
                            case MediaCodec.INFO_OUTPUT_FORMAT_CHANGED:
                                break;
                            default:
                                // Other negative codes fall through to continue without action.
                                if (index >= 0) {
                                    try {
                                        empty = drainOutput(index, info);
                                    } catch (IOException error) {
                                        // A muxer write failure ends the main loop, and cleanup
                                        // still drains and stops the muxer if it had started.
                                        break loop;
                                    }
                                    if (empty) {
                                        // End of stream has been handled, so the interrupt flag
                                        // ends the loop at the next check.
                                        Thread.currentThread().interrupt();
                                    }
                                }
                                continue;
                        }
                    }
                } finally {
                    // Leftover output is drained, and the muxer stopped, only when at least one
                    // sample has started the muxer.
                    if (muxerStarted) {
                        // Drains with a zero timeout. Each output buffer or format change loops
                        // again, while a timeout, a canceled signal or a write failure falls
                        // through to stop the muxer once.
                        do {
                            CancellationSignal signal = getCancellationSignal(MediaTranscoder.this);
                            if (signal == null || !signal.isCanceled()) {
                                int outputBufferIndex = codec.dequeueOutputBuffer(info, 0);
                                switch (outputBufferIndex) {
                                    case MediaCodec.INFO_TRY_AGAIN_LATER:
                                        break;
                                    case MediaCodec.INFO_OUTPUT_FORMAT_CHANGED:
                                        continue;
                                    default:
                                        if (outputBufferIndex >= 0) {
                                            try {
                                                empty = drainOutput(outputBufferIndex, info);
                                            } catch (IOException error) {
                                                // This break leaves only the switch, so a write
                                                // failure also falls through to stopping the muxer.
                                                break;
                                            }
                                        }
                                        continue;
                                }
                            }
                            try {
                                // An IOException from stop is ignored so that the codec is still
                                // stopped and the finish callback still runs.
                                trackMuxer.stop();
                            } catch (IOException error) {
                            }
                            break;
                        } while (true);
                    }
                    inputThread.isAlive();
                    // The codec is stopped whether or not the muxer started; finishTranscode then
                    // closes the descriptor, interrupts the input thread and reports the end.
                    codec.stop();
                    finishTranscode(MediaTranscoder.this, empty);
                }
            }

            @SuppressLint("WrongConstant")
            private boolean drainOutput(int outputBufferIndex, MediaCodec.BufferInfo info) throws IOException {
                try {
                    boolean eos = (info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0;
                    // Zero-size buffers without the end flag carry nothing to write.
                    if (!eos && info.size == 0) {
                        return false;
                    }
                    boolean codecConfig = (info.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0;
                    // Codec-config data is skipped when getOutputFormat() is not -1. Otherwise it
                    // is written as a sample, but it is neither counted in writtenBytes nor kept
                    // as the last timestamp.
                    if (codecConfig && trackMuxer.getOutputFormat() != -1) {
                        return eos;
                    }
                    if (pendingTimeUs != null) {
                        // After the first sample, a buffer stamped 0 is dropped rather than moved.
                        if (info.presentationTimeUs == 0) {
                            return eos;
                        }
                        // Example: after a sample at 40000 µs, a buffer at 40000 is written at
                        // 40001, and a following one at 39000 goes in at 40002.
                        if (info.presentationTimeUs <= pendingTimeUs) {
                            info.presentationTimeUs = pendingTimeUs + 1;
                        }
                    }
                    // An end-of-stream buffer that arrives before any sample returns without
                    // adding a track, so the muxer never starts and cleanup skips stopping it.
                    if (eos && pendingTimeUs == null) {
                        return true;
                    }
                    // The track is added before start, as MediaMuxer requires. Reading
                    // getOutputFormat here picks up any earlier format change.
                    if (trackId == -1) {
                        MediaFormat format = codec.getOutputFormat();
                        trackId = trackMuxer.addTrack(format);
                        trackMuxer.start();
                        muxerStarted = true;
                    }
                    ByteBuffer outputBuffer = codec.getOutputBuffer(outputBufferIndex);
                    try {
                        if (outputBuffer != null) {
                            trackMuxer.writeSample(trackId, outputBuffer, info);
                            if (!codecConfig) {
                                // Reading writtenBytes and storing the sum under one lock keeps
                                // another writer from slipping in between.
                                synchronized (MediaTranscoder.this) {
                                    MediaTranscoder.this.setWrittenBytes(MediaTranscoder.this.writtenBytes + info.size);
                                }
                            }
                        }
                    } finally {
                        // Runs even if writeSample throws, so the timestamp is still recorded.
                        if (!codecConfig) {
                            pendingTimeUs = info.presentationTimeUs;
                        }
                    }
                    return eos;
                } finally {
                    // Every buffer taken from the codec goes back to it, whichever way this returns.
                    codec.releaseOutputBuffer(outputBufferIndex, false);
                }
            }
        }, "MediaMuxerThread");
        Muxer muxer;
        try {
            muxer = new FileDescriptorMuxer(file, muxerFormat);
        } catch (IllegalArgumentException error) {
            if (Build.VERSION.SDK_INT < 26) {
                throw error;
            }
            MediaMuxer mediaMuxer = new MediaMuxer(file.getFileDescriptor(), muxerFormat);
            muxer = new MediaMuxerAdapter(mediaMuxer, muxerFormat);
        }
        this.trackMuxer = muxer;
        this.muxer = muxer;
        this.codec = MediaCodec.createByCodecName(codecName);
        this.outputFile = null;
        this.outputDescriptor = file;
        this.muxerFormat = muxerFormat;
    }

    /**
     * Writes through a MediaMuxer opened on the file path. Its two worker threads follow the same
     * rules as in the descriptor constructor.
     */
    public MediaTranscoder(File file, String codecName, int muxerFormat) throws IOException {
        ThreadGroup threadGroup = new ThreadGroup("Transcoder");
        this.inputThread = new Thread(threadGroup, new Runnable() {
            @Override
            public void run() {
                boolean eosSent = false;
                try {
                    // Ends after the marker is sent, after an interrupted wait, or when
                    // finishTranscode interrupts it.
                    while (!Thread.interrupted()) {
                        try {
                            Map.Entry<Long, ByteBuffer> buffer;
                            synchronized (MediaTranscoder.this) {
                                while ((buffer = pendingBuffers.pollFirstEntry()) == null) {
                                    MediaTranscoder.this.wait();
                                }
                            }
                            feedInput(buffer.getKey(), buffer.getValue());
                            if (buffer.getValue() == END_OF_STREAM) {
                                eosSent = true;
                                Thread.currentThread().interrupt();
                            }
                        } catch (InterruptedException error) {
                            Thread.currentThread().interrupt();
                        }
                    }
                } finally {
                    // Feed what is still queued unless end of stream was already sent
                    while (!eosSent) {
                        Map.Entry<Long, ByteBuffer> buffer = pollPendingEntry(MediaTranscoder.this);
                        if (buffer == null) {
                            break;
                        }
                        CancellationSignal signal = getCancellationSignal(MediaTranscoder.this);
                        // A canceled signal leaves the rest of the queue unfed.
                        if (signal != null && signal.isCanceled()) {
                            break;
                        }
                        ByteBuffer byteBuffer = buffer.getValue();
                        long presentationTimeUs = buffer.getKey();
                        int bufferIndex = feedInput(presentationTimeUs, byteBuffer);
                        if (bufferIndex >= 0) {
                            eosSent = byteBuffer == END_OF_STREAM;
                        }
                    }
                }
            }

            @SuppressLint("WrongConstant")
            private int feedInput(long presentationTimeUs, ByteBuffer byteBuffer) {
                boolean eos = byteBuffer == END_OF_STREAM;
                int inputIndex = codec.dequeueInputBuffer(-1);
                if (inputIndex >= 0) {
                    ByteBuffer inputBuffer = codec.getInputBuffer(inputIndex);
                    if (inputBuffer != null) {
                        if (eos) {
                            inputBuffer.limit(inputBuffer.position());
                        } else {
                            inputBuffer.put(byteBuffer);
                        }
                        // The size is the position after copying, and the marker adds no bytes.
                        codec.queueInputBuffer(inputIndex, 0, inputBuffer.position(), presentationTimeUs, eos ? MediaCodec.BUFFER_FLAG_END_OF_STREAM : 0);
                    }
                }
                return inputIndex;
            }
        }, "MediaCodecThread");
        this.outputThread = new Thread(threadGroup, new Runnable() {

            private final long frameDurationUs = TimeUnit.SECONDS.toMicros(1);
            private boolean muxerStarted;
            private Long pendingTimeUs;
            private int trackId = -1;

            @Override
            public void run() {
                MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
                boolean empty = false;
                try {
                    loop:
                    while (!Thread.interrupted()) {
                        int index = codec.dequeueOutputBuffer(info, frameDurationUs);
                        switch (index) {
                            case MediaCodec.INFO_TRY_AGAIN_LATER:
                                if (inputThread.isAlive()) {
                                    continue;
                                }
                                break loop;
                            case MediaCodec.INFO_OUTPUT_FORMAT_CHANGED:
                                break;
                            default:
                                if (index >= 0) {
                                    try {
                                        empty = drainOutput(index, info);
                                    } catch (IOException error) {
                                        break loop;
                                    }
                                    if (empty) {
                                        Thread.currentThread().interrupt();
                                    }
                                }
                                continue;
                        }
                    }
                } finally {
                    // Cleanup drains and stops the muxer only after a sample has started it.
                    if (muxerStarted) {
                        do {
                            CancellationSignal signal = getCancellationSignal(MediaTranscoder.this);
                            if (signal == null || !signal.isCanceled()) {
                                int outputBufferIndex = codec.dequeueOutputBuffer(info, 0);
                                switch (outputBufferIndex) {
                                    case MediaCodec.INFO_TRY_AGAIN_LATER:
                                        break;
                                    case MediaCodec.INFO_OUTPUT_FORMAT_CHANGED:
                                        continue;
                                    default:
                                        if (outputBufferIndex >= 0) {
                                            try {
                                                empty = drainOutput(outputBufferIndex, info);
                                            } catch (IOException error) {
                                                break;
                                            }
                                        }
                                        continue;
                                }
                            }
                            try {
                                trackMuxer.stop();
                            } catch (IOException error) {
                            }
                            break;
                        } while (true);
                    }
                    inputThread.isAlive();
                    codec.stop();
                    finishTranscode(MediaTranscoder.this, empty);
                }
            }

            @SuppressLint("WrongConstant")
            private boolean drainOutput(int outputBufferIndex, MediaCodec.BufferInfo info) throws IOException {
                try {
                    boolean eos = (info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0;
                    if (!eos && info.size == 0) {
                        return false;
                    }
                    boolean codecConfig = (info.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0;
                    // Codec-config data is skipped once the muxer's getOutputFormat() is not -1.
                    if (codecConfig && trackMuxer.getOutputFormat() != -1) {
                        return eos;
                    }
                    if (pendingTimeUs != null) {
                        if (info.presentationTimeUs == 0) {
                            return eos;
                        }
                        if (info.presentationTimeUs <= pendingTimeUs) {
                            info.presentationTimeUs = pendingTimeUs + 1;
                        }
                    }
                    if (eos && pendingTimeUs == null) {
                        return true;
                    }
                    if (trackId == -1) {
                        MediaFormat format = codec.getOutputFormat();
                        trackId = trackMuxer.addTrack(format);
                        trackMuxer.start();
                        muxerStarted = true;
                    }
                    ByteBuffer outputBuffer = codec.getOutputBuffer(outputBufferIndex);
                    try {
                        if (outputBuffer != null) {
                            trackMuxer.writeSample(trackId, outputBuffer, info);
                            if (!codecConfig) {
                                synchronized (MediaTranscoder.this) {
                                    // The read-add-write happens under one lock so that updates to
                                    // writtenBytes cannot interleave.
                                    MediaTranscoder.this.setWrittenBytes(MediaTranscoder.this.writtenBytes + info.size);
                                }
                            }
                        }
                    } finally {
                        if (!codecConfig) {
                            pendingTimeUs = info.presentationTimeUs;
                        }
                    }
                    return eos;
                } finally {
                    // Every buffer taken from the codec goes back to it, whichever way this returns.
                    codec.releaseOutputBuffer(outputBufferIndex, false);
                }
            }
        }, "MediaMuxerThread");
        // outputDescriptor stays null below, so finishTranscode has no descriptor to close for
        // this constructor.
        this.trackMuxer = new MediaMuxerAdapter(new MediaMuxer(file.getPath(), muxerFormat), muxerFormat);
        this.muxer = this.trackMuxer;
        this.codec = MediaCodec.createByCodecName(codecName);
        this.outputFile = file;
        this.outputDescriptor = null;
        this.muxerFormat = muxerFormat;
    }

    /**
     * True when the descriptor's underlying FileDescriptor reports itself invalid.
     */
    public static boolean isDescriptorClosed(ParcelFileDescriptor outputFileDescriptor) {
        return !outputFileDescriptor.getFileDescriptor().valid();
    }

    /**
     * Only an actual change resets startTimeMs, so getStartTimeMs stamps a new time on its next
     * call.
     */
    public final synchronized void setTimeUs(long timeUs) {
        if (timeUs != this.timeUs) {
            this.timeUs = timeUs;
            this.startTimeMs = null;
        }
    }

    /**
     * Ignores an unchanged value. Otherwise it stores the value and clears the outer
     * pendingTimeUs. When the previous total was 0, it runs MainThreadRunnable(6, this) through
     * callbackHandler, or inline when no handler is set. The output thread calls this while
     * holding the transcoder's lock, so an inline callback runs on that thread with the lock held.
     */
    public final synchronized void setWrittenBytes(long bytes) {
        if (bytes == this.writtenBytes) {
            return;
        }
        // Example: going from 0 to 512 fires the callback, while 512 to 1024 does not; setting 0
        // again re-arms it for the next nonzero value.
        boolean startWriting = this.writtenBytes == 0;
        this.writtenBytes = bytes;
        this.pendingTimeUs = null;
        if (startWriting) {
            Runnable startCallback = new MainThreadRunnable(6, this);
            Handler handler = this.callbackHandler;
            if (handler == null) {
                startCallback.run();
            } else {
                handler.post(startCallback);
            }
        }
    }

    public final synchronized long getWrittenBytes() {
        return writtenBytes;
    }

    /**
     * The first call after construction, or after a timeUs change, records elapsedRealtime; later
     * calls return that same value.
     */
    public final synchronized long getStartTimeMs() {
        if (startTimeMs == null) {
            startTimeMs = SystemClock.elapsedRealtime();
        }
        return startTimeMs;
    }

    public final synchronized int getMuxerFormat() {
        return muxerFormat;
    }

    // Moves the queue timestamp on by the time that the given number of input bytes covers
    public final synchronized void advanceTimeUs(int amount) {
        // The step is amount / bitRate / frameRate / 2 × 1,000,000 µs, at least 1, so every queue
        // moves timeUs forward and no two buffers share a key. Example: amount 17640, bitRate
        // 44100 and frameRate 2 give 0.1 s, which is 100000 µs. With bitRate or frameRate at 0,
        // the double division gives infinity, or NaN when amount is also 0.
        long increase = (long) Math.max(1.0d, (double) amount / bitRate / frameRate / 2.0d * TimeUnit.SECONDS.toMicros(1));
        setTimeUs(timeUs + increase);
    }

    public final synchronized long getTimeUs() {
        return (timeUs - 0L);
    }

    /**
     * Copies the bytes into a new heap buffer so the caller can reuse its buffer at once. The
     * marker is stored as is, because the input thread matches it by identity. The entry goes
     * under the current timeUs, and the returned value is timeUs after advancing, which is the key
     * for the next buffer.
     */
    public final synchronized long queueBuffer(ByteBuffer byteBuffer, int offset, int limit) {
        if (byteBuffer != END_OF_STREAM) {
            ByteBuffer buffer = byteBuffer.asReadOnlyBuffer();
            // The read-only view has its own position and limit, so narrowing it leaves the
            // caller's buffer untouched. Here the parameter named limit is a byte count, not an
            // end index.
            buffer.limit(offset + limit);
            buffer.position(offset);
            ByteBuffer copyBuffer = ByteBuffer.allocate(limit);
            copyBuffer.put(buffer);
            // Rewinding makes the whole copy readable when feedInput puts it into the codec.
            copyBuffer.position(0);

            byteBuffer = copyBuffer;
        }
        // put replaces any entry already stored under the same timestamp, which can happen only if
        // setTimeUs moved timeUs back.
        pendingBuffers.put(timeUs, byteBuffer);
        advanceTimeUs(limit);
        // Wakes the input thread waiting on this monitor; that thread cannot proceed until this
        // synchronized method returns.
        notify();
        return timeUs;
    }

    /**
     * Queues the PCM bytes the sink has just played (16-bit, at the sample rate and channel count
     * the encoder was configured with) for encoding: length bytes from index offset, as the sink
     * reports them to RaopServer.writeAudio; the sink's write has already moved the position on.
     */
    public final synchronized long queueInput(ByteBuffer audio, int offset, int length) {
        return queueBuffer(audio, offset, length);
    }

    /**
     * True while an end-of-stream marker waits in the queue; once the input thread has taken the
     * marker, this goes back to false.
     */
    public final synchronized boolean isEndOfStreamQueued() {
        return pendingBuffers.containsValue(END_OF_STREAM);
    }

    /**
     * Guards against a second marker only while the first is still queued. The marker takes the
     * current timeUs and moves it on by 1 µs.
     */
    public final synchronized void signalEndOfStream() {
        if (isEndOfStreamQueued()) {
            return;
        }
        queueBuffer(END_OF_STREAM, 0, 0);
    }

    public final synchronized void maybeSignalEnd() {
        // A marker that is already queued is not repeated, because signalEndOfStream checks for it
        // first.
        if (!finished && Stream.of(new Thread[]{inputThread, outputThread}).allMatch(new ValuePredicates(0))) {
            signalEndOfStream();
        }
    }

    /**
     * Takes the earliest entry under the same lock that producers hold in queueBuffer. It returns
     * null on an empty queue, which ends the input thread's final drain.
     */
    public static Map.Entry pollPendingEntry(MediaTranscoder encoder) {
        synchronized (encoder) {
            return encoder.pendingBuffers.pollFirstEntry();
        }
    }

    /**
     * Read under the transcoder's lock so that the worker threads see the latest assignment made
     * under that lock.
     */
    public static CancellationSignal getCancellationSignal(MediaTranscoder outerThis) {
        synchronized (outerThis) {
            return outerThis.cancellationSignal;
        }
    }

    /**
     * Called from the output thread's cleanup once the codec is stopped. It closes the output
     * descriptor when there is one, ignoring close errors, interrupts the input thread, and runs
     * SwitchRunnable(outerThis, empty, 0) through callbackHandler, or inline when the handler is
     * null.
     */
    public static void finishTranscode(MediaTranscoder outerThis, boolean empty) {
        Thread.currentThread();
        if (outerThis.outputDescriptor != null) {
            try {
                outerThis.outputDescriptor.close();
            } catch (IOException e) {
            }
        }
        // The interrupt ends the input thread's wait on an empty queue.
        outerThis.inputThread.interrupt();
        Runnable finishCallback = new SwitchRunnable(outerThis, empty, 0);
        Handler handler = outerThis.callbackHandler;
        if (handler == null) {
            finishCallback.run();
        } else {
            handler.post(finishCallback);
        }
    }

    public interface TranscodeCallback {
    }

}
