/*
 * Builds Variant objects from JSON. parseVariants walks the variants array and hands each object
 * to parseVariant, which sets the document, id, version and raw JSON and adds the named items.
 */
package analytics.payload;

import com.flurry.sdk.s_2;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public final class VariantParser {
   public static List<Variant> parseVariants(JSONObject parent) {
      JSONArray variants = parent.optJSONArray("variants");
      // A missing variants array yields null, an empty one yields an empty list, and entries that
      // are not objects are skipped.
      if (variants == null) {
         return null;
      } else {
         List<Variant> parsed = new ArrayList<>();

         for(int i = 0; i < variants.length(); ++i) {
            JSONObject variant = variants.optJSONObject(i);
            if (variant != null) {
               parsed.add(parseVariant(variant));
            }
         }

         return parsed;
      }
   }

   public static Variant parseVariant(JSONObject parsing) {
      // A missing document field falls back to the string form of ConfigDocument.DEFAULT.
      String type = parsing.optString("document", ConfigDocument.DEFAULT.toString());
      Variant ret = new Variant(ConfigDocument.fromString(type));
      // A missing or non-numeric id or version becomes 0 through optInt.
      ret.id = parsing.optInt("id");
      ret.version = parsing.optInt("version");
      ret.json = parsing;
      JSONArray itemJson = parsing.optJSONArray("items");
      if (itemJson != null) {
         for(int i = 0; i < itemJson.length(); ++i) {
            JSONObject itemParsing = itemJson.optJSONObject(i);
            if (itemParsing != null) {
               String key = itemParsing.optString("name", null);
               // Items without a name are skipped, so an item is only added when it has a key.
               if (key != null) {
                  s_2 item = new s_2(itemParsing);
                  ret.items.put(key, item);
               }
            }
         }
      }

      return ret;
   }
}
