/*
 * Adds a demographic gender value to the JSON produced by the parent frame, unless the value is
 * unset.
 */
package analytics.payload;

import org.json.JSONException;
import org.json.JSONObject;

public final class GenderParam extends BaseFrame {
  public final int gender;

  public GenderParam(int genderConstant) {
    this.gender = genderConstant;
  }

  @Override
  public final JSONObject toJson() throws JSONException {
    JSONObject readyForReport = super.toJson();
    // Integer.MIN_VALUE means unset and leaves the key out; any other int, including 0 or a
    // negative, is written as given.
    if (this.gender != Integer.MIN_VALUE) {
      readyForReport.put("fl.demo.gender", this.gender);
    }
    return readyForReport;
  }
}
