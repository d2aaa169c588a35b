package epg;

import android.util.SparseArray;

import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonReader;
import com.vallarex.playback.EpgObj;

import java.io.IOException;

/**
 * Reads the entries of a guide's "list" array one at a time:
 * {"title", "showPlayTime", "showEndTime", "playTimestamp", "endTimestamp"}. Each entry is put
 * into epgs under the next key (0, 1, ...); parsedCount counts them. The entries go into the given
 * array, or into a new one of the given initial capacity.
 */
public class EpgListParser {
	public SparseArray<EpgObj> epgs;
	public int parsedCount;

	public EpgListParser(int capacity, SparseArray<EpgObj> epgs) {
		this.epgs = epgs != null ? epgs : new SparseArray<EpgObj>(capacity);
		// Keys continue from the given array's size, so new entries are appended after the ones
		// already in it.
		this.parsedCount = this.epgs.size();
	}

	/** Reads one array element; an element that is not an object is skipped. */
	public void parseItem(JsonReader reader) throws IOException {
		if (reader.peek() != JsonToken.BEGIN_OBJECT) {
			reader.skipValue();
			return;
		}
		EpgObj epg = new EpgObj();
		reader.beginObject();
		while (reader.hasNext()) {
			String name = reader.nextName();
			// A null value leaves that field unset; nextString would throw on a NULL token.
			if (reader.peek() == JsonToken.NULL) {
				reader.nextNull();
				continue;
			}
			switch (name) {
				case "title":
					epg.setTitle(reader.nextString());
					break;
				case "showPlayTime":
					epg.setShowPlayTime(reader.nextString());
					break;
				case "showEndTime":
					epg.setShowEndTime(reader.nextString());
					break;
				case "playTimestamp":
					epg.setPlayTimestamp(reader.nextString());
					break;
				case "endTimestamp":
					epg.setEndTimestamp(reader.nextString());
					break;
				default:
					// Unknown names are skipped with their whole value, nested ones included, so
					// the next nextName stays in step.
					reader.skipValue();
					break;
			}
		}
		reader.endObject();
		// The key is the count before this entry, so the first entry into an empty array gets key
		// 0.
		epgs.put(parsedCount, epg);
		parsedCount++;
	}
}
