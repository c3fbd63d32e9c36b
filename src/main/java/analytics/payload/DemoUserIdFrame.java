/*
 * Frame that adds the user id to the base JSON only when it is non-empty.
 */
package analytics.payload;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public final class DemoUserIdFrame extends BaseFrame {
   public final String userId;

   public DemoUserIdFrame(String userId) {
      // Null is stored as an empty string, so toJson never writes a null id and just omits
      // fl.demo.userid.
      this.userId = userId != null ? userId : "";
   }

   @Override
   public final JSONObject toJson() throws JSONException {
      JSONObject ret = super.toJson();
      if (!TextUtils.isEmpty(this.userId)) {
         ret.put("fl.demo.userid", this.userId);
      }

      return ret;
   }
}
