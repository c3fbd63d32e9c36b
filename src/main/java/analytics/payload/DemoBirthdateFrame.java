/*
 * Frame that adds the birthdate to the base JSON unless the value is Long.MIN_VALUE.
 */
package analytics.payload;

import org.json.JSONException;
import org.json.JSONObject;

public final class DemoBirthdateFrame extends BaseFrame {
   public final Long birthdate;

   public DemoBirthdateFrame(Long birthdate) {
      this.birthdate = birthdate;
   }

   @Override
   public final JSONObject toJson() throws JSONException {
      JSONObject ret = super.toJson();
      // Long.MIN_VALUE is treated as no value, so the key is left out.
      if (birthdate != Long.MIN_VALUE) {
         ret.put("fl.demo.birthdate", birthdate);
      }
      return ret;
   }
}
