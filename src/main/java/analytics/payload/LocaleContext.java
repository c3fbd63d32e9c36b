package analytics.payload;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A frame holding the device's locale at the time it is converted.
 */
public final class LocaleContext extends BaseFrame {
    @Override
    public final JSONObject toJson() throws JSONException {
        JSONObject ret = super.toJson();
        ret.put("fl.locale", Locale.getDefault().toString());
        return ret;
    }
}
