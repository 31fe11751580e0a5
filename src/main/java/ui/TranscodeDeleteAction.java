/*
 * Runs against the fragment's current context: the content resolver is passed, with the transcode
 * request's URI, to ActionConsumer2 of kind 4, which does the work.
 */
package ui;

import android.content.Context;

import com.dalrato.norviren.fragment.MainFragment;
import com.dalrato.norviren.service.RaopServer;

import java.util.Optional;

import app.callbacks.ActionConsumer2;

/**
 * Deletes the document a finished transcode was written to (kind 0, the only kind).
 */
public final class TranscodeDeleteAction implements Runnable {
	public final MainFragment fragment;
	public final int kind;
	public final RaopServer.TranscodeRequest request;

	public TranscodeDeleteAction(MainFragment fragment, int kind, RaopServer.TranscodeRequest request) {
		this.fragment = fragment;
		this.kind = kind;
		this.request = request;
	}

	@Override
	public final void run() {
		// A fragment that is no longer attached has no context, so the chain stops and nothing
		// happens.
		Optional.ofNullable(fragment.getContext())
				.map(Context::getContentResolver)
				.ifPresent(new ActionConsumer2(4, request.uri));
	}
}
