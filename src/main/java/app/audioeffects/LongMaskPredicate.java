/*
 * Tests a long against a fixed value. Kind 0 requires equality, and any other kind requires at
 * least one set bit in common with the mask.
 */
package app.audioeffects;

import java.util.function.LongPredicate;

public final class LongMaskPredicate
	implements LongPredicate
{
	public final int kind;
	public final long mask;
	
	public LongMaskPredicate(int kind, long mask) {
		this.kind = kind;
		this.mask = mask;
	}
	
	@Override
	public final boolean test(long value) {
		switch (kind) {
			default:
				// For example, mask 0b0110 and value 0b0100 share a bit, so the test is true;
				// value 0b1000 gives false.
				return 0 != (this.mask & value);
				
			case 0:
				return this.mask == value;
		}
	}
}
