/*
 * Turns a value into an int in a way picked by kind. Kinds 0 to 5 unbox, scale or parse the value,
 * and any other kind reads an audio device's type.
 */
package app.callbacks2;

import android.media.AudioDeviceInfo;
import android.util.Pair;

import java.util.Map;
import java.util.function.ToIntFunction;

public final class ToIntMapper implements ToIntFunction {
	public final int kind;

	public ToIntMapper(int kind) {
		this.kind = kind;
	}

	@Override
	public final int applyAsInt(Object value) {
		int i;
		switch (kind) {
			default:
				AudioDeviceInfo deviceInfo = (AudioDeviceInfo) value;
				i = deviceInfo.getType();
				break;
			case 0:
				Map.Entry entry = (Map.Entry) value;
				i = (Integer) entry.getValue();
				break;
			case 1:
				Pair pair = (Pair) value;
				i = (Integer) pair.first;
				break;
			case 2:
				i = (Integer) value;
				break;
			case 3:
				Number level = (Number) value;
				i = level.intValue();
				break;
			case 4:
				Integer integer = (Integer) value;
				// Multiplies by 1000, so 3 becomes 3000, and inputs above 2147483 overflow and
				// wrap.
				i = integer.intValue() * 1000;
				break;
			case 5:
				String preferenceValue = (String) value;
				short parsed = 0;
				try {
					// "1200" gives 1200, while "abc", null and out-of-range text such as "40000"
					// all give 0.
					parsed = Short.parseShort(preferenceValue);
				} catch (NumberFormatException e) {
					// Unparseable values count as 0
				}
				i = parsed;
				break;
		}

		return i;
	}
}
