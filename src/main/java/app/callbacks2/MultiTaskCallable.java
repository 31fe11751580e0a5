/*
 * A Callable whose work depends on taskType. Type 0 wraps media metadata in a new metadata dialog
 * fragment, type 1 writes pending key/value metadata to a session file, and any other type drains
 * stored heartbeats into a compressed string. The payload carries the input for the chosen task
 * and is cast to the type that task expects, so the two values passed at construction must match.
 */
package app.callbacks2;

import android.os.Bundle;
import android.support.v4.media.MediaMetadataCompat;
import android.util.Base64OutputStream;
import android.util.Log;

import androidx.fragment.app.Fragment;

import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicMarkableReference;
import java.util.zip.GZIPOutputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import common.Closer;
import heartbeat.HeartbeatBuffer;
import heartbeat.HeartbeatEntry;
import heartbeat.HeartbeatStore;
import metadata.MetadataDialogFragment;
import usermetadata.KeysMap;
import usermetadata.MetadataFileStore;
import usermetadata.UserMetadataCache;

public final class MultiTaskCallable implements Callable {
	public final int taskType;
	public final Object payload;

	public MultiTaskCallable(int taskType, Object payload) {
		this.taskType = taskType;
		this.payload = payload;
	}

	private String buildHeartbeatsPayload() throws IOException, JSONException {
		HeartbeatStore heartbeatStore = (HeartbeatStore) payload;
		// Reading and deleting the entries while holding the store's monitor keeps that pair
		// atomic for other code synchronized on the same store. Deletion happens before
		// serialization, so the buffer is already empty once the JSON is built.
		synchronized (heartbeatStore) {
			HeartbeatBuffer buffer = heartbeatStore.bufferProvider.get();
			ArrayList entries = buffer.getAllEntries();
			buffer.deleteAllEntries();
			JSONArray array = new JSONArray();
			for (int i = 0; i < entries.size(); i++) {
				HeartbeatEntry entry = (HeartbeatEntry) entries.get(i);
				JSONObject object = new JSONObject();
				object.put("agent", entry.getUserAgent());
				object.put("dates", new JSONArray(entry.getDates()));
				array.put(object);
			}
			JSONObject object = new JSONObject();
			object.put("heartbeats", array);
			object.put("version", "2");
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			// Gzipped JSON, encoded as unwrapped, unpadded URL-safe Base64
			try (Base64OutputStream base64 = new Base64OutputStream(out, 11);
				 OutputStream gzip = new GZIPOutputStream(base64)) {
				gzip.write(object.toString().getBytes("UTF-8"));
			}
			// Both streams are closed by this point, so the gzip trailer and the final Base64
			// bytes are in the buffer. Closing gzip first pushes its trailer through the encoder.
			return out.toString("UTF-8");
		}
	}

	@Override
	public final Object call() throws IOException, JSONException {
		switch (taskType) {
			case 0:
				MediaMetadataCompat mediaMetadata = (MediaMetadataCompat) payload;
				Fragment mdf = new MetadataDialogFragment();
				Bundle arguments = new Bundle(1);
				arguments.putParcelable("METADATA", mediaMetadata);
				mdf.setArguments(arguments);
				return mdf;
			case 1:
				UserMetadataCache.MetadataWriteTask t1 = (UserMetadataCache.MetadataWriteTask) payload;
				t1.queuedSerializer.set(null);
				Map<String, String> keyData = null;
				synchronized (t1) {
					// Only a marked reference is written. The keys are read and the mark is
					// cleared inside the same lock, so a task that finds the mark already cleared
					// does no file work.
					if (t1.map.isMarked()) {
						keyData = t1.map
								.getReference()
								.getKeys();
						AtomicMarkableReference<KeysMap> ref = t1.map;
						ref.set(ref.getReference(), false);
					}
				}
				if (keyData != null) {
					UserMetadataCache cache = t1.cache;
					MetadataFileStore store = cache.metadataStore;
					String sessionId = cache.sessionId;
					File outFile;
					// Internal keys and ordinary keys go to separate files for the same session.
					if (t1.isInternal) {
						outFile = store.fileStore.getSessionFile(sessionId, "internal-keys");
					} else {
						outFile = store.fileStore.getSessionFile(sessionId, "keys");
					}
					BufferedWriter writer = null;
					try {
						// The file is written outside the lock, so the map can change again while
						// this write is running.
						String jsonFormat = (new JSONObject(keyData)).toString();
						FileOutputStream fos = new FileOutputStream(outFile);
						OutputStreamWriter osw = new OutputStreamWriter(fos, MetadataFileStore.UTF_8);
						writer = new BufferedWriter(osw);
						writer.write(jsonFormat);
						writer.flush();
					} catch (Exception e) {
						// Any failure deletes the output file rather than leaving it partly
						// written. The writer is still closed in finally and is null if the
						// failure came before it was created.
						Log.w("FirebaseCrashlytics", "Error serializing key/value metadata.", e);
						MetadataFileStore.deleteFile(outFile);
					} finally {
						Closer.closeOrLog(writer, "Failed to close key/value metadata file.");
					}
				}
				return null;
			default:
				return buildHeartbeatsPayload();
		}
	}
}
