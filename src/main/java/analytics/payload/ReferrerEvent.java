/*
 * A frame that carries the install referrer and whether it is valid, added to the base frame's
 * JSON under fl.referrer and fl.referrer.valid.
 */
package analytics.payload;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A frame holding the install referrer.
 */
public final class ReferrerEvent extends BaseFrame {
    public final String referrer;
    public final boolean isValid;

    public ReferrerEvent(String referrer, boolean isValid) {
        this.referrer = referrer;
        this.isValid = isValid;
    }

    @Override
    public final JSONObject toJson() throws JSONException {
        JSONObject ret = super.toJson();
        // With org.json, a null referrer removes the key instead of writing a null value.
        ret.put("fl.referrer", referrer);
        ret.put("fl.referrer.valid", isValid);
        return ret;
    }
}
