package response;

import android.text.TextUtils;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.rendara.utils.JsonHelper;

/**
 * Reply of the card recharge method (1-1-6): {"code": int, "msg": text, "data": {...}}. A recharge went
 * through when msg is the operator's success text (LinkManager.PayTask checks it).
 */
public class PayResponse {
    public String msg;
    /** The reply's data member as JSON text, or null. */
    public String data;

    public void parse(String json) {
        msg = null;
        data = null;
        // An empty reply leaves msg and data null.
        if (TextUtils.isEmpty(json)) {
            return;
        }
        try {
            // A reply that is not a JSON object throws here and is caught, so msg and data stay
            // null.
            JsonObject obj = JsonParser.parseString(json).getAsJsonObject();
            msg = JsonHelper.getAsString(obj, "msg");
            JsonElement element = obj.get("data");
            // A JSON null "data" gives null, not the text "null".
            data = element == null || element.isJsonNull() ? null : element.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
