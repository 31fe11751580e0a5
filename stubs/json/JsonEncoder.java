// Stands in for Firebase's JSON DataEncoder: writes a value as JSON (maps as objects, collections
// and arrays as arrays; other objects as their text).
package json;

import java.io.IOException;
import java.io.Writer;

import org.json.JSONObject;

public final class JsonEncoder {
	public void encode(Object value, Writer writer) throws IOException {
		Object json = JSONObject.wrap(value);
		writer.write(json instanceof String ? JSONObject.quote((String) json) : String.valueOf(json));
		writer.flush();
	}
}
