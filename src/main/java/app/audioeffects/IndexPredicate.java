/*
 * Tests an index against data chosen by kind. Kind 0 reads a SparseBooleanArray, and any other
 * kind checks a slot of a JSONArray.
 */
package app.audioeffects;

import android.util.SparseBooleanArray;

import java.util.function.IntPredicate;

import org.json.JSONArray;

public final class IndexPredicate
implements IntPredicate
{
	public final Object data;
	public final int kind;
	
	public IndexPredicate(int kind, Object data) {
		this.kind = kind;
		this.data = data;
	}
	
	@Override
	public final boolean test(int i) {
		switch (kind) {
			default:
				final JSONArray params = (JSONArray) data;
				// Returns true unless the slot holds JSON null or lies past the end, since isNull
				// counts both cases as null.
				return !params.isNull(i);
				
			case 0:
				final SparseBooleanArray array = (SparseBooleanArray) data;
				// Positions never stored in the array read as false.
				return array.get(i);
		}
	}
}
