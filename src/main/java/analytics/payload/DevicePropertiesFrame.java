package analytics.payload;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A properties frame holds the device properties.
 */
public final class DevicePropertiesFrame extends BaseFrame {
    public final Map<String, String> properties;

    /**
     * Creates a properties frame with the given properties.
     */
    public DevicePropertiesFrame(Map<String, String> props) {
        // A copy taken at construction, so later caller changes are not seen. props must not be
        // null.
        properties = new HashMap<String, String>(props);
    }

    /**
     * Creates a properties frame json object.
     */
    @Override
    public final JSONObject toJson() throws JSONException {
        JSONObject ret = super.toJson();
        ret.put("fl.device.properties", JsonMapConverter.toJson(properties));
        return ret;
    }
}
