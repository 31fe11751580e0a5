/*
 * Passes every Muxer call through unchanged to a wrapped MediaMuxer, so call order and exceptions
 * are MediaMuxer's. The output format reported is the one given to the constructor; nothing here
 * checks it against the muxer, so callers must keep the two consistent.
 */
package media.muxer;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.media.MediaMuxer;

import java.nio.ByteBuffer;

public final class MediaMuxerAdapter implements Muxer {
	public final MediaMuxer muxer;
	public final int outputFormat;

	public MediaMuxerAdapter(MediaMuxer muxer, int outputFormat) {
		this.muxer = muxer;
		this.outputFormat = outputFormat;
	}

	@Override
	public final void release() {
		this.muxer.release();
	}

	@Override
	public final int addTrack(MediaFormat format) {
		return this.muxer.addTrack(format);
	}

	@Override
	public final void writeSample(int trackIndex, ByteBuffer buffer,
								  MediaCodec.BufferInfo bufferInfo) {
		this.muxer.writeSampleData(trackIndex, buffer, bufferInfo);
	}

	@Override
	public final int getOutputFormat() {
		return this.outputFormat;
	}

	@Override
	public final void start() {
		this.muxer.start();
	}

	@Override
	public final void stop() {
		this.muxer.stop();
	}
}
