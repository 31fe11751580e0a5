/*
 * Tests whether the UUID at an index of the array equals a fixed UUID, so an IntStream over the
 * indexes can find where that UUID sits.
 */
package app.audioeffects;

import java.util.UUID;
import java.util.function.IntPredicate;

public final class UuidIndexMatcher
implements IntPredicate
{
	public final UUID uuid;
	public final UUID[] uuids;
	
	public UuidIndexMatcher(UUID uuid, UUID[] uuids) {
		this.uuid = uuid;
		this.uuids = uuids;
	}
	
	@Override
	public final boolean test(int i) {
		// uuid must be non-null; a null array entry simply does not match.
		return uuid.equals(uuids[i]);
	}
}
