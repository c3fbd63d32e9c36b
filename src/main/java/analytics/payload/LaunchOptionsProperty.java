/*
 * Extends the parent frame's JSON with one launch-options key and its list of string values.
 */
package analytics.payload;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class LaunchOptionsProperty extends BaseFrame {
  public final String optionsKey;
  public final List<String> optionsValues;

  public LaunchOptionsProperty(String launchKey, List<String> launchValues) {
    this.optionsKey = launchKey;
    this.optionsValues = launchValues;
  }

  @Override
  public final JSONObject toJson() throws JSONException {
    JSONObject json = super.toJson();
    // Values are copied in list order; an empty list gives an empty array, and a null list makes
    // the loop throw NullPointerException.
    JSONArray valuesJson = new JSONArray();
    for (String opt : this.optionsValues) {
      valuesJson.put(opt);
    }
    json.put("fl.launch.options.key", this.optionsKey);
    json.put("fl.launch.options.values", valuesJson);
    return json;
  }
}
