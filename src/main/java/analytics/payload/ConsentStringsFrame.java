package analytics.payload;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A frame representing consent string data and can be converted into a json object.
 */
public final class ConsentStringsFrame extends BaseFrame {
    /**
     * Both fields are public and mutable, and toJson reads them at call time.
     */
    public Map<String, String> consentStrings;
    public boolean gdprScope;

    /**
     * Creates a consent strings frame.
     */
    public ConsentStringsFrame(boolean gdprScope, Map<String, String> consentStrings) {
        this.gdprScope = gdprScope;
        this.consentStrings = consentStrings;
    }

    /**
     * Creates a consent strings frame json object.
     */
    @Override
    public final JSONObject toJson() throws JSONException {
        JSONObject ret = super.toJson();
        ret.put("fl.consent.isGdprScope", gdprScope);
        JSONObject consentStringsJson = new JSONObject();
        // A null map still writes the "fl.consent.strings" key, holding an empty object.
        if (consentStrings != null) {
            for (Map.Entry<String, String> entry : consentStrings.entrySet()) {
                // A null value removes its key, because that is how JSONObject.put treats null.
                consentStringsJson.put(entry.getKey(), entry.getValue());
            }
        }
        ret.put("fl.consent.strings", consentStringsJson);
        return ret;
    }

}
