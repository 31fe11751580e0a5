// Stands in for Firebase Installations' CrossProcessLock: a file lock that keeps other processes
// of the app from touching the persisted installation at the same time. b(context) takes it (null
// when it cannot be had); h() releases it.
package com.google.firebase.installations;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;

public final class CrossProcessLock {
	private final FileChannel channel;
	private final FileLock lock;

	private CrossProcessLock(FileChannel channel, FileLock lock) {
		this.channel = channel;
		this.lock = lock;
	}

	public static CrossProcessLock b(Context context) {
		FileChannel channel = null;
		try {
			channel = new RandomAccessFile(new File(context.getFilesDir(), "generatefid.lock"), "rw").getChannel();
			return new CrossProcessLock(channel, channel.lock());
		} catch (IOException | Error e) {
			Log.e("CrossProcessLock", "encountered error while creating and acquiring the lock, ignoring", e);
			if (channel != null) {
				try {
					channel.close();
				} catch (IOException ignored) {
					// Nothing more to release.
				}
			}
			return null;
		}
	}

	public void h() {
		try {
			lock.release();
			channel.close();
		} catch (IOException e) {
			Log.e("CrossProcessLock", "encountered error while releasing, ignoring", e);
		}
	}
}
