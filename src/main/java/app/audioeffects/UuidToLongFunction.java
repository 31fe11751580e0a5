/*
 * Converts a stream element to a long. Kind 0 folds a UUID into the same XOR id that
 * EffectPagerAdapter.getItemId uses, and any other kind unboxes a Long.
 */
package app.audioeffects;

import java.util.UUID;
import java.util.function.ToLongFunction;

public final class UuidToLongFunction
implements ToLongFunction
{
	public final int kind;
	
	public UuidToLongFunction(int kind) {
		this.kind = kind;
	}
	
	@Override
	public final long applyAsLong(Object value) {
		switch (kind) {
			default:
				Long l = (Long) value;
				return l.longValue();
				
			case 0:
				{
					final UUID uuid = (UUID) value;
					return uuid.getMostSignificantBits() ^ uuid.getLeastSignificantBits();
				}
		}
	}
}
