package analytics.payload;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A base implementation for data frames. A frame is a snapshot of data that can be
 * converted into a json object.
 */
public abstract class BaseFrame implements JsonFrame {
    /**
     * Defaults to 1 and is public, so callers may change it before toJson.
     */
    public int frameVersion;

    public BaseFrame() {
        frameVersion = 1;
    }

    /**
     * Returns a json object holding the frame version.
     */
    @Override
    public JSONObject toJson() throws JSONException {
        // Subclasses build on this object, so every frame carries the version key.
        JSONObject ret = new JSONObject();

        // always set the frame version
        ret.put("fl.frame.version", frameVersion);
        return ret;
    }

}
