/*
 * Reacts to a completed channel future; success does nothing. On failure it starts from a string
 * resource, appends text through a consumer when the mapped cause passes a filter, and pairs that
 * message with the code 1. It then stores the pair as the service's playback error and refreshes
 * the playback state, unless Objects.equals finds it equal to the pair already stored.
 */
package app.media;

import android.util.Pair;

import app.callbacks.ActionConsumer2;

import com.dalrato.norviren.R;
import com.dalrato.norviren.service.RaopMediaBrowserService;

import java.util.Objects;
import java.util.Optional;

import metadata.FilterPredicate;

import org.jboss.netty.channel.ChannelFuture;
import org.jboss.netty.channel.ChannelFutureListener;

/**
 * ConnectListener attaches this as the handler for the outcome of connectToAddress.
 */
public final class ClassCaster implements ChannelFutureListener {
    public final RaopMediaBrowserService.SessionCallback owner;

    public ClassCaster(final RaopMediaBrowserService.SessionCallback owner) {
        this.owner = owner;
    }

    @Override
    public void operationComplete(final ChannelFuture futureTask) {
        final RaopMediaBrowserService.SessionCallback callback = owner;
        if (!futureTask.isSuccess()) {
            final RaopMediaBrowserService service = callback.service;
            final StringBuilder errorMessage = new StringBuilder(service.getText(R.string.dialog_message_playback_state_error_open_bind_exception));
            // A null cause gives an empty Optional, so the message is then the resource text
            // alone.
            var cause = Optional.ofNullable(futureTask.getCause()).map(new MappingFunction(0));
            final var predicate = new FilterPredicate(25);
            cause.filter(predicate).ifPresent(new ActionConsumer2(16, errorMessage));
            final var actual = Pair.create(1, (CharSequence) errorMessage);
            final var expected = service.playbackError;
            final boolean result = Objects.equals(actual, expected);
            if (result) {
                return;
            }
            // The field is written before updatePlaybackState runs, so the refresh sees the new
            // error.
            service.playbackError = actual;
            service.updatePlaybackState();
        }
    }
}
