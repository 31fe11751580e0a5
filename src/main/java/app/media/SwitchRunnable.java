/*
 * Runs one of two jobs chosen by mode. Mode 0 settles a finished transcoder's output and hands it
 * to its server; any other mode re-reads a persisted installation entry and dispatches the
 * outcome. The constructor's caller must pair target with mode: a MediaTranscoder for 0, a
 * FirebaseInstallations otherwise. flag is the forced value in the first job and the force-refresh
 * value in the second.
 */
package app.media;

import android.net.Uri;
import android.os.Bundle;

import app.callbacks.ClassCastFunction;
import app.callbacks.ClassPredicate;
import app.callbacks.DefaultSupplier;

import com.dalrato.norviren.service.MediaTranscoder;
import com.dalrato.norviren.service.RaopServer;

import com.google.firebase.installations.CrossProcessLock;
import com.google.firebase.installations.FirebaseInstallations;
import com.google.firebase.installations.FirebaseInstallationsException;
import com.google.firebase.installations.PersistedInstallationEntry;

import java.util.Objects;
import java.util.Optional;
import java.util.stream.Stream;

import metadata.FilterPredicate;

import java.io.File;
import java.io.IOException;

public final class SwitchRunnable implements Runnable {
    public final int mode;
    public final Object target;
    public final boolean flag;

    public SwitchRunnable(final Object target, final boolean flag, final int mode) {
        this.mode = mode;
        this.target = target;
        this.flag = flag;
    }

    @Override
    public void run() {
        // The default branch takes every mode except 0; placing it before case 0 does not change
        // which branch matches.
        switch (mode) {
            default -> validateInstallation();
            case 0 -> {
                final var transcoder = (MediaTranscoder) target;
                final var forced = flag;
                final var listener = transcoder.listener;
                // Without a listener nothing happens; a listener that is not a RaopServer makes
                // the cast throw.
                if (listener != null) {
                    final RaopServer server = (RaopServer) listener;
                    // Holding the server's lock keeps the send and the transcoder reset in one
                    // step for other code that synchronizes on the same server.
                    synchronized (server) {
                        // Takes the first of descriptor and file that passes the filter and throws
                        // through the supplier if neither does; the result is kept only if it is a
                        // File, so a descriptor leaves outputFile null.
                        final var outputFile = (File) Optional.of(Stream.of(transcoder.outputDescriptor, transcoder.outputFile).filter(new FilterPredicate(9))
                                        .findFirst().orElseThrow(new DefaultSupplier(4))).filter(new ClassPredicate(File.class, 21))
                                .map(new ClassCastFunction(File.class, 19)).orElse(null);
                        final var writtenBytes = transcoder.getWrittenBytes();
                        // The parcel must be a Bundle holding the output Uri, or
                        // NullPointerException is thrown; when the send flag is absent, shouldSend
                        // defaults to true.
                        final var outputBundle = Objects.requireNonNull((Bundle) transcoder.parcel);
                        final var outputUri = Objects.requireNonNull((Uri) outputBundle.getParcelable("TRANSCODER_URI"));
                        final var shouldSend = outputBundle.getBoolean("TRANSCODER_SHOULD_SEND_SERVICE_MESSAGE", true);

                        final var transcodeRequest = new RaopServer.TranscodeRequest(outputUri, forced, writtenBytes, transcoder.getTimeUs());

                        // Output written to a file other than the target Uri is copied there by a
                        // FileTransferTask, which reports to the handler under code 18; otherwise
                        // message 19 is sent directly. E.g. a local file with a content Uri takes
                        // the copy path, and a file Uri for that same file takes the direct path.
                        if (outputFile != null && !outputUri.equals(Uri.fromFile(outputFile))) {
                            final var fileTransferTask = new RaopServer.FileTransferTask(server.context, outputUri, transcodeRequest);
                            if (shouldSend && server.handler != null) {
                                fileTransferTask.setResultHandler(18, server.handler);
                            }
                            fileTransferTask.execute(outputFile);
                        } else if (shouldSend) {
                            server.sendMessage(19, transcodeRequest, 0);
                        }

                        // Clears the transcoder only if the server still points at this one, so a
                        // newer transcoder set meanwhile stays in place.
                        if (server.transcoder == transcoder) {
                            server.setTranscoder(null);
                        }
                    }
                }
            }
        }
    }

    /**
     * Reads the persisted entry under a static lock and also under the lock from
     * CrossProcessLock.b, when one is returned; finally releases that lock even if the read
     * throws. Codes from f() then choose the next step: 5 or 3 call h; otherwise d runs when
     * forced or when d.a accepts the entry, and any other case returns with no effect. An
     * exception from h or d goes to i and ends the run.
     */
    private void validateInstallation() {
        final var installation = (FirebaseInstallations) target;
        final var forceRefresh = flag;

        PersistedInstallationEntry prefsPersistedInstallationEntry;
        synchronized (FirebaseInstallations.m) {
            final var firebaseApp = installation.a;
            firebaseApp.a();
            CrossProcessLock interProcessLock = CrossProcessLock.b(firebaseApp.a);
            try {
                prefsPersistedInstallationEntry = installation.c.c();
            } finally {
                if (interProcessLock != null) {
                    interProcessLock.h();
                }
            }
        }

        final var prefsEntry = prefsPersistedInstallationEntry;
        PersistedInstallationEntry updatedInstallationEntry;
        try {
            if (prefsEntry.f() == 5 || prefsEntry.f() == 3) {
                updatedInstallationEntry = installation.h(prefsEntry);
            } else if (forceRefresh || installation.d.a(prefsEntry)) {
                updatedInstallationEntry = installation.d(prefsEntry);
            } else {
                return;
            }
        } catch (FirebaseInstallationsException ex) {
            installation.i(ex);
            return;
        }

        // The new entry goes to e, then to l together with the old entry; a code of 4 also passes
        // its field b to k.
        installation.e(updatedInstallationEntry);
        installation.l(prefsEntry, updatedInstallationEntry);

        if (updatedInstallationEntry.f() == 4) {
            installation.k(updatedInstallationEntry.b);
        }

        // Exactly one of i or j is called: i with an exception when f() is 5 or field c is 1 or 2,
        // and j in every other case.
        if (updatedInstallationEntry.f() == 5) {
            installation.i(new FirebaseInstallationsException());
        } else if (updatedInstallationEntry.c == 2 || updatedInstallationEntry.c == 1) {
            installation.i(new IOException("Installation ID could not be validated with the Firebase servers (maybe it was deleted). Firebase Installations will need to create a new Installation ID and auth token. Please retry your last request."));
        } else {
            installation.j(updatedInstallationEntry);
        }
    }
}
