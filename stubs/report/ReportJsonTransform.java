// Stands in for Crashlytics' report JSON transform: the encoder for reports, and parsers that read
// one JSON element of a stored report (objects as maps, arrays as lists).
package report;

import android.util.JsonReader;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import json.JsonEncoder;

/**
 * Reads any JSON element into plain values (maps, lists, Long or Double, Boolean, String, null)
 * for all three parsers, unlike Crashlytics, which builds typed report objects.
 */
public final class ReportJsonTransform {
	public static final JsonEncoder encoder = new JsonEncoder();

	private ReportJsonTransform() {
	}

	public static Object parseElement(JsonReader reader) throws IOException {
		return readValue(reader);
	}

	public static Object parseRecord(JsonReader reader) throws IOException {
		return readValue(reader);
	}

	public static Object parseItem(JsonReader reader) throws IOException {
		return readValue(reader);
	}

	private static Object readValue(JsonReader reader) throws IOException {
		switch (reader.peek()) {
			case BEGIN_OBJECT: {
				Map<String, Object> map = new LinkedHashMap<>();
				reader.beginObject();
				while (reader.hasNext()) {
					map.put(reader.nextName(), readValue(reader));
				}
				reader.endObject();
				return map;
			}
			case BEGIN_ARRAY: {
				List<Object> list = new ArrayList<>();
				reader.beginArray();
				while (reader.hasNext()) {
					list.add(readValue(reader));
				}
				reader.endArray();
				return list;
			}
			case BOOLEAN:
				return reader.nextBoolean();
			case NUMBER: {
				String number = reader.nextString();
				try {
					return Long.parseLong(number);
				} catch (NumberFormatException e) {
					return Double.parseDouble(number);
				}
			}
			case NULL:
				reader.nextNull();
				return null;
			default:
				return reader.nextString();
		}
	}

	public interface ObjectParser {
		Object parse(JsonReader reader) throws IOException;
	}
}
