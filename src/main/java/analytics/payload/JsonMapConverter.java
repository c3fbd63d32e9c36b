/*
 * Copies each entry of a string map into a new JSONObject under the same key; a null value leaves
 * that key out.
 */
package analytics.payload;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public final class JsonMapConverter {
    public static JSONObject toJson(Map<String, String> map) throws JSONException {
        JSONObject ret = new JSONObject();
        for (Map.Entry<String, String> entry : map.entrySet()) {
            ret.put(entry.getKey(), entry.getValue());
        }
        return ret;
    }
}
