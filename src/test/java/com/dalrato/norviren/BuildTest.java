package com.dalrato.norviren;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.view.ContextThemeWrapper;

import org.robolectric.RuntimeEnvironment;

import com.google.android.material.button.MaterialButton;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.file.Files;

import media.muxer.MediaMuxerAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class) // MyApplication is not in the build yet
public class BuildTest {

    /** The resource APK holds the app's themes and Material's resources together. */
    @Test
    public void materialViewInflatesUnderTheAppTheme() {
        ContextThemeWrapper context = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.Theme_Light);
        MaterialButton button = new MaterialButton(context); // refuses a theme without Material's attributes
        assertTrue(button.getBackgroundTintList() != null && button.getMinHeight() > 0);
    }

    /** A muxer adapter passes its samples on to the MediaMuxer that writes the file. */
    @Test
    public void muxerAdapterWritesSamples() throws Exception {
        File file = File.createTempFile("muxer", ".m4a");
        MediaMuxerAdapter adapter = new MediaMuxerAdapter(new MediaMuxer(file.getPath(), MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4), MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
        int track = adapter.addTrack(MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC, 44100, 2));
        adapter.start();
        MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
        info.set(0, 4, 0, 0);
        adapter.writeSample(track, ByteBuffer.wrap(new byte[] {1, 2, 3, 4}), info);
        adapter.stop();
        adapter.release();
        assertArrayEquals(new byte[] {1, 2, 3, 4}, Files.readAllBytes(file.toPath()));
    }
}
