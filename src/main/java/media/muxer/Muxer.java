/*
 * Sink for encoded samples: add tracks, start, write samples by track index, then stop and
 * release; only stop declares IOException.
 */
package media.muxer;

import android.media.MediaCodec;
import android.media.MediaFormat;

import java.io.IOException;
import java.nio.ByteBuffer;

public interface Muxer {
	void release();
	int addTrack(MediaFormat mediaFormat);
	void writeSample(int trackIndex, ByteBuffer buffer,
						 MediaCodec.BufferInfo bufferInfo);

	int getOutputFormat();

	void start();
	void stop() throws IOException;
}
