package app.audioeffects;

import android.media.audiofx.AudioEffect;

import androidx.fragment.app.Fragment;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import java.util.stream.Stream;

import java.util.UUID;

import app.callbacks2.DescriptorUuidPredicate;

public final class EffectPagerAdapter 
	extends FragmentStateAdapter
{
	
	/**
	 * Starts empty, so the pager shows no pages until an array is assigned.
	 */
	public UUID[] uuids = new UUID[0];
	
	public EffectPagerAdapter(Fragment fragment) {
		super(fragment);
	}
	
	@Override
	public final int getItemCount() {
		return uuids.length;
	}
	
	@Override
	public final long getItemId(int position) {
		UUID uuid = uuids[position];
		// Ids fold the UUID by XORing its halves. containsItem must fold the same way or stored
		// fragments will not be matched to their pages.
		return uuid.getMostSignificantBits() ^ uuid.getLeastSignificantBits();
	}
	
	@Override
	public final boolean containsItem(long itemId) {
		return Stream.of(uuids)
			.mapToLong(new UuidToLongFunction(0))
			.anyMatch(new LongMaskPredicate(0, itemId));
	}
	
	public final AudioEffect.Descriptor getDescriptor(int position) {
		UUID uuid = uuids[position];
		
		// Queries the platform effect list on every call. Returns null when no descriptor matches
		// this UUID.
		return (AudioEffect.Descriptor) Stream.of(AudioEffect.queryEffects())
			.filter(new DescriptorUuidPredicate(uuid, 1))
			.findFirst()
			.orElse(null);
	}
}
