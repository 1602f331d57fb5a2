/*
 * Converts between flat string maps and JSON object text, turning org.json failures into this
 * package's own checked exceptions.
 */
package jp.co.cyberagent.camp.json.convert;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import jp.co.cyberagent.camp.json.convert.errors.JsonEncodeException;
import jp.co.cyberagent.camp.json.convert.errors.JsonParseException;

import org.json.JSONException;
import org.json.JSONObject;

public final class JsonConverter {
	public final static String encode(Map<String, String> map)
			throws JsonEncodeException {
		try {
			// A NullPointerException raised while building the JSONObject becomes
			// JsonEncodeException.
			return new JSONObject(map).toString();
		} catch (NullPointerException e) {
			new StringBuilder("[CAMP:ERROR]JSONConveter:").append("encode")
					.append("; MapKeyNotFoundERROR");
			throw new JsonEncodeException();
		}
	}

	public final static Map decode(String json) throws JsonParseException {
		Map<String, String> jsonDecoded = new HashMap<String, String>();
		try {
			JSONObject jobj = new JSONObject(json);
			String key;
			Iterator<String> keys = jobj.keys();
			while (keys.hasNext()) {
				key = keys.next();
				// Only top-level keys are copied, each read with getString. Invalid JSON, a top
				// level that is not an object, or a JSONException from getString becomes
				// JsonParseException. The result is a HashMap, so the key order of the text is not
				// kept.
				jsonDecoded.put(key, jobj.getString(key));
			}
			return jsonDecoded;
		} catch (JSONException e) {
			new StringBuilder("[CAMP:ERROR]JSONConveter:").append("decode")
					.append("; JSONStringParseERROR");
			throw new JsonParseException();
		}
	}
}
