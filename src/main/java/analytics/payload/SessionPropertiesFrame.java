/*
 * Turns a map of named property maps into a nested JSON object under fl.session.property, next to
 * the base frame version. Each outer key becomes a JSON object whose members are that inner map's
 * entries; for example {"s1":{"k":"v"}} becomes "fl.session.property":{"s1":{"k":"v"}}.
 */
package analytics.payload;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A session properties frame holds property maps keyed by name.
 */
public final class SessionPropertiesFrame extends BaseFrame {
    public final Map<String, Map<String, String>> sessionProperties;

    /**
     * Creates a properties frame with the given properties.
     */
    public SessionPropertiesFrame(Map<String, Map<String, String>> props) {
        // The outer map is copied but the inner maps are shared with the caller, so later changes
        // to them appear in toJson. A null props throws NullPointerException here.
        sessionProperties = new HashMap<String, Map<String, String>>(props);
    }

    /**
     * Creates a session properties json object.
     */
    @Override
    public final JSONObject toJson() throws JSONException {
        JSONObject ret = super.toJson();

        JSONObject jo = sessionPropertiesToJson(sessionProperties);
        ret.put("fl.session.property", jo);
        return ret;
    }
    
    private JSONObject sessionPropertiesToJson(Map<String, Map<String, String>> props) throws JSONException {
        JSONObject sessionPropertiesJson = new JSONObject();

        if (props != null) {
            for (Map.Entry<String, Map<String, String>> entry : props.entrySet()) {
                JSONObject propertyJson = new JSONObject();
                // A null inner map makes this loop throw NullPointerException; an empty one yields
                // an empty object under its key.
                for (Map.Entry<String, String> property : entry.getValue().entrySet()) {
                    // JSONObject.put with a null value removes the mapping, so that property is
                    // left out.
                    propertyJson.put(property.getKey(), property.getValue());
                }
                sessionPropertiesJson.put(entry.getKey(), propertyJson);
            }
        }
        return sessionPropertiesJson;
    }

}
