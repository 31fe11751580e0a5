/*
 * Supplies ViewPager2 with one effect page per UUID, shown in the order of the uuids array, which
 * the owner replaces to change the page set. Each page id is derived from its UUID by XOR-ing the
 * two halves. containsItem recomputes those ids so the pager can tell whether a kept fragment
 * still matches a current page. Pages are built by matching the UUID against the type constants of
 * five effect fragments.
 */
package app.audioeffects;

import android.media.audiofx.AudioEffect;

import androidx.fragment.app.Fragment;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import java.util.stream.Stream;

import java.util.UUID;

import app.callbacks2.DescriptorUuidPredicate;
import app.effect.ui.BassBoostFragment;
import app.effect.ui.EqualizerFragment;
import app.effect.ui.LoudnessEnhancerFragment;
import app.effect.ui.ReverbFragment;
import app.effect.ui.VirtualizerFragment;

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
		// Folds the 128-bit UUID into one long; for example halves 0x5 and 0x3 give the id 0x6.
		return uuid.getMostSignificantBits() ^ uuid.getLeastSignificantBits();
	}
	
	@Override
	public final boolean containsItem(long itemId) {
		// Uses the same XOR fold as getItemId through UuidToLongFunction(0), and
		// LongMaskPredicate(0) requires exact equality with itemId.
		return Stream.of(uuids)
			.mapToLong(new UuidToLongFunction(0))
			.anyMatch(new LongMaskPredicate(0, itemId));
	}
	
	/**
	 * One page per effect type, the fragment chosen by the type's UUID.
	 */
	@Override
	public final Fragment createFragment(int position) {
		UUID uuid = uuids[position];
		if (EqualizerFragment.effectUuid.equals(uuid)) {
			return new EqualizerFragment();
		} else if (BassBoostFragment.BASS_BOOST_TYPE.equals(uuid)) {
			return new BassBoostFragment();
		} else if (VirtualizerFragment.VIRTUALIZER_TYPE.equals(uuid)) {
			return new VirtualizerFragment();
		} else if (LoudnessEnhancerFragment.effectType.equals(uuid)) {
			return new LoudnessEnhancerFragment();
		} else if (ReverbFragment.PRESET_REVERB_TYPE.equals(uuid)) {
			return new ReverbFragment();
		}
		// A UUID outside the five known types, null included, ends here with an
		// IllegalArgumentException.
		throw new IllegalArgumentException(String.valueOf(uuid));
	}
	
	public final AudioEffect.Descriptor getDescriptor(int position) {
		UUID uuid = uuids[position];
		
		// Scans every effect the platform reports and returns the first descriptor accepted by
		// DescriptorUuidPredicate for this page's UUID, or null if none matches.
		return (AudioEffect.Descriptor) Stream.of(AudioEffect.queryEffects())
			.filter(new DescriptorUuidPredicate(uuid, 1))
			.findFirst()
			.orElse(null);
	}
}
