package ui;

import android.media.audiofx.AudioEffect;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.function.Function;

/**
 * Maps the effect types the session reports (as UUID strings) to the descriptors of the effects
 * this device offers, in the session's order; each type is listed once.
 */
public final class DescriptorFilter implements Function {
	public final AudioEffect.Descriptor[] descriptors;
	public final int kind;

	public DescriptorFilter(AudioEffect.Descriptor[] descriptors, int kind) {
		this.descriptors = descriptors;
		this.kind = kind;
	}

	@Override
	public final Object apply(Object value) {
		final List<AudioEffect.Descriptor> result = new ArrayList<>();
		final List<UUID> seen = new ArrayList<>();
		for (String name : (String[]) value) {
			final UUID type;
			try {
				type = UUID.fromString(name);
			} catch (IllegalArgumentException e) {
				continue;
			}
			if (seen.contains(type)) {
				continue;
			}
			for (AudioEffect.Descriptor descriptor : descriptors) {
				if (type.equals(descriptor.type)) {
					seen.add(type);
					result.add(descriptor);
					break;
				}
			}
		}
		return result;
	}
}
