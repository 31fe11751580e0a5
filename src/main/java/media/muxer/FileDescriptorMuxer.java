/*
 * Writes encoded FLAC data straight to a ParcelFileDescriptor as raw bytes, accepting only output
 * format -1. The intended order is: addTrack for each FLAC format, start to open a stream over the
 * descriptor, writeSample to copy each buffer's valid bytes, then stop or release to close it. The
 * track index plays no part in writing, so every sample goes to the same stream.
 */
package media.muxer;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.os.ParcelFileDescriptor;

import java.util.stream.Stream;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.WritableByteChannel;
import java.util.ArrayList;

public final class FileDescriptorMuxer implements Muxer {
	public final ParcelFileDescriptor fd;
	public final int format;
	public final ArrayList<MediaFormat> formats;
	/**
	 * Null before start and after stop; calling writeSample outside that window throws
	 * NullPointerException.
	 */
	public ParcelFileDescriptor.AutoCloseOutputStream stream;

	public FileDescriptorMuxer(ParcelFileDescriptor fd, int format) {
		this.formats = new ArrayList();

		if (format != -1)
			throw new IllegalArgumentException("Unhandled output format");

		this.fd = fd;
		this.format = format;
	}

	@Override
	public synchronized void release() {
		// A release without stop closes the stream as stop does; a failed close is ignored here.
		try {
			stop();
		} catch (IOException ignored) {
		}
	}

	@Override
	public final int addTrack(MediaFormat format) {
		String mime = format.getString(MediaFormat.KEY_MIME);

		if (!MediaFormat.MIMETYPE_AUDIO_FLAC.equals(mime))
			throw new IllegalArgumentException();

		Stream.of(MediaFormat.KEY_FLAC_COMPRESSION_LEVEL).allMatch(new FormatKeyPredicate(0, format));
		this.formats.add(format);

		// Returns the track's position in the list; for example, the second track added gets 1.
		return this.formats.size() - 1;
	}

	@Override
	public final void writeSample(int trackIndex, ByteBuffer buffer, MediaCodec.BufferInfo
			bufferInfo) {
		try {
			this.formats.size();

			// A zero-size sample writes nothing and leaves the buffer's position and limit
			// untouched.
			if (bufferInfo.size == 0)
				return;

			// The limit is set before the position because a position past the old limit would
			// throw. With offset 100 and size 50, the limit becomes 150, the position 100, and 50
			// bytes are written.
			buffer.limit(bufferInfo.offset + bufferInfo.size);
			buffer.position(bufferInfo.offset);

			WritableByteChannel channel = this.stream.getChannel();

			channel.write(buffer);
		} catch (IOException e) {
			// Passes the IOException on unchecked, since writeSample declares no checked
			// exceptions.
			throw rethrow(e);
		}
	}

	@Override
	public int getOutputFormat() {
		return this.format;
	}

	@Override
	public synchronized void start() {
		this.formats.isEmpty();

		this.stream = new ParcelFileDescriptor.AutoCloseOutputStream(this.fd);
	}

	@Override
	public synchronized void stop() throws IOException {
		if (this.stream != null) {
			try {
				this.stream.close();
			} finally {
				// Clearing the field in finally makes a second stop, or a release after stop, do
				// nothing, even when close threw.
				this.stream = null;
			}
		}
	}

	// Rethrows a checked exception without declaring it.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
