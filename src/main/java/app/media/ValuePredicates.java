/*
 * A Predicate over plain Objects whose check is picked by the int kind fixed at construction. test
 * casts the input to the type that kind expects and applies one check: thread liveness, a
 * closed-descriptor test from MediaTranscoder, a null check, a boolean extra, a StringChecker text
 * test, a pair's first element, or a channel's attachment. and, negate and or also switch on kind,
 * but every branch calls the interface default, so combined predicates behave as for any Predicate
 * built on this test. An input of the wrong type throws ClassCastException instead of giving
 * false.
 */
package app.media;

import android.os.ParcelFileDescriptor;
import android.support.v4.media.session.PlaybackStateCompat;
import android.util.Pair;

import app.audio.effects.AudioEffectSession;

import com.dalrato.norviren.service.MediaTranscoder;
import com.dalrato.norviren.service.RaopServer;

import java.util.Objects;

import text.StringChecker;

import java.util.UUID;
import java.util.function.Predicate;

import org.jboss.netty.channel.Channel;

public final class ValuePredicates implements Predicate<Object> {
    /**
     * Any int is accepted; values outside 0..18 reach the default branch and get the text check.
     */
    public final int kind;

    public ValuePredicates(final int kind) {
        this.kind = kind;
    }

    @Override
    public boolean test(Object input) {
        // The default arm is written first but is only taken when no numbered case matches.
        return switch (kind) {
            default -> StringChecker.hasText((CharSequence) input);
            // isAlive is true only between Thread.start and the thread's end, so a thread that was
            // created but never started gives false.
            case 0 -> Thread.class.cast(input).isAlive();
            // Kinds 1 through 5 run the same check.
            case 1 -> MediaTranscoder.isDescriptorClosed(ParcelFileDescriptor.class.cast(input));
            case 2 -> MediaTranscoder.isDescriptorClosed(ParcelFileDescriptor.class.cast(input));
            case 3 -> MediaTranscoder.isDescriptorClosed(ParcelFileDescriptor.class.cast(input));
            case 4 -> MediaTranscoder.isDescriptorClosed(ParcelFileDescriptor.class.cast(input));
            case 5 -> MediaTranscoder.isDescriptorClosed(ParcelFileDescriptor.class.cast(input));
            // Casting null to Float succeeds and yields null, so null gives false and Float 0.0f
            // gives true; an Integer throws at the cast.
            case 6 -> Objects.nonNull(Float.class.cast(input));
            case 7 -> Objects.nonNull(AudioEffectSession.class.cast(input));
            case 8 -> Objects.nonNull(PlaybackStateCompat.CustomAction.class.cast(input));
            // A session whose extras lack the "ENABLED" key counts as false through the default
            // argument.
            case 9 -> AudioEffectSession.class.cast(input).extras.getBoolean("ENABLED", false);
            case 10 -> Objects.nonNull(String.class.cast(input));
            case 11 -> Objects.nonNull(Float.class.cast(input));
            case 12 -> StringChecker.isValidName(String.class.cast(input));
            case 13 -> StringChecker.hasText(CharSequence.class.cast(input));
            case 14 -> StringChecker.hasText(CharSequence.class.cast(input));
            // Only the first element is checked; a pair whose second element is null still passes.
            case 15 -> Pair.class.cast(input).first != null;
            case 16 -> Objects.nonNull(UUID.class.cast(input));
            case 17 -> Objects.nonNull(AudioEffectSession.class.cast(input));
            // Objects.equals compares the attachment without a separate null check, so a channel
            // with no attachment does not throw here.
            case 18 -> Objects.equals(Channel.class.cast(input).getAttachment(), RaopServer.SESSION_MODE_ACTIVE);
        };
    }

    @Override
    public Predicate and(Predicate other) {
        // The default and() evaluates this test first and calls other only when it is true; a null
        // other throws NullPointerException.
        return switch (kind) {
            default -> Predicate.super.and(other);
            case 0 -> Predicate.super.and(other);
            case 1 -> Predicate.super.and(other);
            case 2 -> Predicate.super.and(other);
            case 3 -> Predicate.super.and(other);
            case 4 -> Predicate.super.and(other);
            case 5 -> Predicate.super.and(other);
            case 6 -> Predicate.super.and(other);
            case 7 -> Predicate.super.and(other);
            case 8 -> Predicate.super.and(other);
            case 9 -> Predicate.super.and(other);
            case 10 -> Predicate.super.and(other);
            case 11 -> Predicate.super.and(other);
            case 12 -> Predicate.super.and(other);
            case 13 -> Predicate.super.and(other);
            case 14 -> Predicate.super.and(other);
            case 15 -> Predicate.super.and(other);
            case 16 -> Predicate.super.and(other);
            case 17 -> Predicate.super.and(other);
            case 18 -> Predicate.super.and(other);
        };
    }

    @Override
    public Predicate negate() {
        // The default negate() returns a predicate giving the opposite of test for the same input,
        // including throwing where test throws.
        return switch (kind) {
            default -> Predicate.super.negate();
            case 0 -> Predicate.super.negate();
            case 1 -> Predicate.super.negate();
            case 2 -> Predicate.super.negate();
            case 3 -> Predicate.super.negate();
            case 4 -> Predicate.super.negate();
            case 5 -> Predicate.super.negate();
            case 6 -> Predicate.super.negate();
            case 7 -> Predicate.super.negate();
            case 8 -> Predicate.super.negate();
            case 9 -> Predicate.super.negate();
            case 10 -> Predicate.super.negate();
            case 11 -> Predicate.super.negate();
            case 12 -> Predicate.super.negate();
            case 13 -> Predicate.super.negate();
            case 14 -> Predicate.super.negate();
            case 15 -> Predicate.super.negate();
            case 16 -> Predicate.super.negate();
            case 17 -> Predicate.super.negate();
            case 18 -> Predicate.super.negate();
        };
    }

    @Override
    public Predicate or(Predicate other) {
        // The default or() calls other only when this test is false, so other's cast errors never
        // show for inputs that already pass.
        return switch (kind) {
            default -> Predicate.super.or(other);
            case 0 -> Predicate.super.or(other);
            case 1 -> Predicate.super.or(other);
            case 2 -> Predicate.super.or(other);
            case 3 -> Predicate.super.or(other);
            case 4 -> Predicate.super.or(other);
            case 5 -> Predicate.super.or(other);
            case 6 -> Predicate.super.or(other);
            case 7 -> Predicate.super.or(other);
            case 8 -> Predicate.super.or(other);
            case 9 -> Predicate.super.or(other);
            case 10 -> Predicate.super.or(other);
            case 11 -> Predicate.super.or(other);
            case 12 -> Predicate.super.or(other);
            case 13 -> Predicate.super.or(other);
            case 14 -> Predicate.super.or(other);
            case 15 -> Predicate.super.or(other);
            case 16 -> Predicate.super.or(other);
            case 17 -> Predicate.super.or(other);
            case 18 -> Predicate.super.or(other);
        };
    }
}
