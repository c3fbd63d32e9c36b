package analytics.payload;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An interface describing data frames that can be converted into a json object.
 */
public interface JsonFrame {
    /**
     * Returns the json object for the given data.
     *
     * @throws JSONException If data cannot be converted into json object.
     */
    JSONObject toJson() throws JSONException;
}
