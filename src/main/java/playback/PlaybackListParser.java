package playback;

import android.text.TextUtils;
import android.util.SparseArray;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.rendara.utils.MLog;
import com.vallarex.playback.Chal;

/**
 * Reads the catch-up channel list (API 1-1-8):
 * {"dates": ["yyyy.MM.dd", ...], "data": [{"id", "name", "url", "channel_id"}, ...]}.
 * chals holds the channels under keys 0..n-1 in reply order; dateCount is the number of dates the
 * server keeps. A reply without these (an error answer, empty text) leaves both empty.
 */
public class PlaybackListParser {
	private static final String TAG = "PlaybackListParser";

	public SparseArray<Chal> chals = new SparseArray<>();
	public int dateCount;

	public void parse(String json) {
		// Both are reset on every call. After an exception, only the channels read before it
		// remain.
		chals = new SparseArray<>();
		dateCount = 0;
		if (TextUtils.isEmpty(json)) {
			return;
		}
		try {
			JsonElement root = JsonParser.parseString(json);
			if (!root.isJsonObject()) {
				return;
			}
			JsonObject obj = root.getAsJsonObject();
			JsonElement dates = obj.get("dates");
			if (dates != null && dates.isJsonArray()) {
				// Only the number of dates is kept, not their values.
				dateCount = dates.getAsJsonArray().size();
			}
			JsonElement data = obj.get("data");
			if (data == null || !data.isJsonArray()) {
				return;
			}
			JsonArray arr = data.getAsJsonArray();
			for (int i = 0; i < arr.size(); i++) {
				JsonElement e = arr.get(i);
				// A non-object entry takes no key, so the keys stay dense.
				if (!e.isJsonObject()) {
					continue;
				}
				JsonObject item = e.getAsJsonObject();
				Chal chal = new Chal();
				chal.setId(str(item, "id"));
				chal.setName(str(item, "name"));
				chal.setUrl(str(item, "url"));
				chal.setChannelId(str(item, "channel_id"));
				chals.put(chals.size(), chal);
			}
		} catch (RuntimeException e) {
			MLog.e(TAG, "parse " + e.getMessage());
		}
	}

	private static String str(JsonObject o, String key) {
		JsonElement e = o.get(key);
		// Missing or null fields become "".
		return e == null || e.isJsonNull() ? "" : e.getAsString();
	}
}
