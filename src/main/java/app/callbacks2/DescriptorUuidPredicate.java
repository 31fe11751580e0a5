package app.callbacks2;

import android.media.audiofx.AudioEffect;

import java.util.UUID;
import java.util.function.Predicate;

/**
 * Matches an effect descriptor by UUID: kind 0 compares the implementation UUID, any other kind
 * the effect type.
 */
public final class DescriptorUuidPredicate implements Predicate {
    public final int kind;
    public final UUID uuid;

    public DescriptorUuidPredicate(UUID uuid, int kind) {
        this.kind = kind;
        this.uuid = uuid;
    }

    @Override
    public final boolean test(Object obj) {
        AudioEffect.Descriptor descriptor = (AudioEffect.Descriptor) obj;
        switch (this.kind) {
            case 0:
                return this.uuid.equals(descriptor.uuid);
            default:
                return this.uuid.equals(descriptor.type);
        }
    }
}
