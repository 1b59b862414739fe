/*
 * Holds one payment item's id, type, price, title and description as strings, each defaulting to
 * empty, and toJson copies them into a JSONObject whose keys match the field names.
 */
package games.aoi.bumper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 付款道具信息实体类
 */
public class LilithPaymentItem {
        public String itemId = "";
        public String itemType = "";
        public String price = "";
        public String title = "";
        public String desc = "";

        public JSONObject toJson() throws JSONException {
            JSONObject json = new JSONObject();
            json.put("itemId", itemId);
            json.put("itemType", itemType);
            json.put("price", price);
            json.put("title", title);
            json.put("desc", desc);
            return json;
        }
}
