/*
 * Frame that adds the timezone string to the base JSON only when it is non-empty.
 */
package analytics.payload;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public final class TimezoneFrame extends BaseFrame {
    public final String timezone;

    public TimezoneFrame(String timezone) {
        // Null is stored as empty, so a missing timezone omits fl.timezone.value instead of
        // writing null.
        this.timezone = timezone != null ? timezone : "";
    }

    @Override
    public final JSONObject toJson() throws JSONException {
        JSONObject ret = super.toJson();
        if (!TextUtils.isEmpty(this.timezone)) {
            ret.put("fl.timezone.value", this.timezone);
        }
        return ret;
    }
}
