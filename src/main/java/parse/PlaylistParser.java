/*
 * Builds a channel list grouped into categories from a JSON string. loadKinds resets every field,
 * then reads display names for categories in the device language. It then streams the "data" array
 * through parseChalArray and parseChal, which fill the category map and the flat list. Afterwards
 * it appends a favorites group rebuilt from stored names, restores the last category and channel,
 * and appends a decoder group with two entries. The results are left in the public fields.
 */
package parse;

import android.text.TextUtils;
import android.util.Log;

import androidx.collection.ArrayMap;

import com.android.sotv.R;
import com.vallarex.live.Chal;
import com.vallarex.live.Kind;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.rendara.utils.AppAdapter;
import com.rendara.utils.JsonHelper;
import com.rendara.utils.MLog;
import com.utils.AppMain;

import java.io.StringReader;
import java.util.ArrayList;

public final class PlaylistParser {

    /**
     * Maps a category name to its channels; the "all" entry is the same list object as chals.
     */
    public ArrayMap<String, ArrayList<Chal>> chalsByKind;
    /**
     * Language code fixed at construction; it picks which table of category display names is used.
     */
    public String dstLang;
    /**
     * Maps category name to display name, taken from the first element of the chosen language
     * array; null when none is found.
     */
    public JsonObject kindObj;

    public ArrayList<Chal>  chals;
    public ArrayList<Kind>  kinds;
    /**
     * Reused search key: parseChal writes each category name into it before looking that name up
     * in kinds.
     */
    public Kind kind;

    /**
     * Index in kinds of the category restored from storage, or 0 when that category is missing or
     * empty.
     */
    public int curKindIndex;
    public int curKindSize;
    /**
     * Position of the last played channel within that category, or 0 when it is not found.
     */
    public int curChalIndex;
    /**
     * Number of parsed channels, and also the last id assigned, since ids start at 1.
     */
    public int chalCount;
    public int selectedKindIndex;
    /**
     * kinds.size() after the decoder group is added, so it counts the "all", favorites and decoder
     * groups.
     */
    public int kindTotal;//kind+dec

    public PlaylistParser(){
        dstLang = AppMain.getDstLang(AppMain.ctx());
        MLog.d("a","dstLang="+dstLang);
    }

    public final void loadKinds(String kindStr) {
        this.kind = new Kind();
        this.selectedKindIndex = 0;
        this.kindTotal = 0;
        this.curKindSize = 0;
        this.curKindIndex = 0;
        this.curChalIndex = 0;
        this.chalCount = 0;
        this.chals = new ArrayList<>();
        this.chalsByKind = new ArrayMap<>();
        this.kinds = new ArrayList<>();

        // Empty input leaves empty lists and no "all" group.
        if (TextUtils.isEmpty(kindStr)) {
            return;
        }

        Kind allKind = new Kind();
        allKind.setName(AppMain.ctx().getString(R.string.all_tv));
        allKind.setTrueName(AppMain.ctx().getString(R.string.all_tv));
        this.kinds.add(allKind);
        // The "all" group shares the chals list, so every channel parsed later appears in it
        // without a second add.
        this.chalsByKind.put(allKind.getName(), this.chals);

        StringReader stringReader = new StringReader(kindStr);
        JsonReader jsonReader = new JsonReader(stringReader);
        try {
            // The whole string is first parsed as a tree only to read the display-name table; the
            // channels are then read a second time with the streaming reader.
            JsonObject jsonObj = JsonParser.parseString(kindStr).getAsJsonObject();
            JsonObject kind = JsonHelper.getAsObject(jsonObj,"kind");
            JsonArray  kindArr = JsonHelper.getAsArray(kind,dstLang.toLowerCase());
            if (kindArr==null){
                MLog.e("a",dstLang.toLowerCase()+" no data, get def");
                // Falls back to the "def" table when the device language has none.
                kindArr = JsonHelper.getAsArray(kind,"def");
            }
            kindObj = ((kindArr==null || kindArr.size()<=0) ? null:kindArr.get(0).getAsJsonObject());
            Log.d("parseDataItemObj","kindObj = "+kindObj);
            //第一个token是数据对象的左包，不需要匹配他，跳过他
            jsonReader.beginObject();
            while (jsonReader.hasNext()) {
                JsonToken nextToken = jsonReader.peek();
                if (JsonToken.NAME.equals(nextToken)) {
                    String fieldName = jsonReader.nextName();
                    // Only the top-level "data" field is parsed; every other field is skipped
                    // whole.
                    if (fieldName.equals("data")) {
                        parseChalArray(jsonReader);
                    } else {
                        jsonReader.skipValue();
                    }
                }
            }
            /**
             * 由上，已经解析完DataArray里的所有数据。下面是后续处理
             *
             * */
            if (this.chalCount>0) {
                //添加sc分组
                Kind favKind = new Kind();
                // These groups are added only when at least one channel was parsed. Favorites goes
                // after all categories and starts with an empty list, filled below.
                favKind.setName(AppMain.res().getString(R.string.sc_tv));
                favKind.setTrueName(AppMain.res().getString(R.string.sc_tv));
                this.chalsByKind.put(favKind.getName(), new ArrayList<>());
                this.kinds.add(favKind);
                //转移收藏到新的收藏分组
                ArrayList<Chal> root = this.chalsByKind.get(favKind.getName());
                // Stored favorite names are matched with indexOf, so a match follows Chal.equals
                // on a probe that carries only a name.
                @SuppressWarnings("unchecked") ArrayList<String> favNames = (ArrayList<String>) AppAdapter.getInstance().getObj("FAV-LIST");
                Chal searchChal = null;
                int favCount;
                if (favNames != null && (favCount = favNames.size()) > 0) {
                    ArrayList<String> keptNames = new ArrayList<>();
                    for (int i = 0; i < favCount; i++) {
                        searchChal = new Chal();
                        searchChal.setName(favNames.get(i));
                        int index = this.chals.indexOf(searchChal);
                        if (index >= 0) {
                            root.add(this.chals.get(index));
                            keptNames.add(searchChal.getName());
                        }
                    }
                    // Names with no matching channel are dropped from storage; if none remain, the
                    // stored list is removed.
                    if (keptNames.size() > 0) {
                        AppAdapter.getInstance().saveObj("FAV-LIST", keptNames);
                    } else {
                        AppAdapter.getInstance().remove("FAV-LIST");
                    }
                }
                //记录上次播放频道和分组
                Kind searchKind = null;
                String kindName = AppAdapter.getInstance().getStr("CUR-KIND");
                searchKind = new Kind();
                searchKind.setName(kindName);
                this.curKindIndex = this.kinds.indexOf(searchKind);
                root = this.chalsByKind.get(kindName);
                // Falls back to the "all" group at index 0 when the stored category is not in
                // kinds, has no list, or has an empty list. curKindSize is set inside the
                // condition only when the first two checks pass.
                if (this.curKindIndex < 0 || root == null || (this.curKindSize = root.size()) <= 0) {
                    this.curKindIndex = 0;
                    searchKind = this.kinds.get(0);
                    root = this.chalsByKind.get(searchKind.getName());
                    this.curKindSize = root.size();
                }
                searchChal = new Chal();
                searchChal.setName(AppAdapter.getInstance().getStr("CUR-CHAL"));
                // This is a position within the chosen category, not within all channels.
                this.curChalIndex = root.indexOf(searchChal);
                if (this.curChalIndex < 0) this.curChalIndex = 0;

                //添加解码方式分组
                String decoder = AppMain.res().getString(R.string.decoder);
                Kind decKind = new Kind();
                decKind.setName(decoder);
                decKind.setTrueName(decoder);
                // The decoder group is added after the restore lookup, so it can never be the
                // restored category.
                this.kinds.add(decKind);

                this.kindTotal = this.kinds.size();
                Log.d("a","kindTotalNum = "+this.kindTotal);
                // Its two entries carry the group name as their category and are not added to
                // chals, so they get no id.
                root = new ArrayList<>(2);
                searchChal = new Chal();
                searchChal.setCategory(decoder);
                searchChal.setName(AppMain.res().getString(R.string.hw_dec));
                root.add(searchChal);

                searchChal = new Chal();
                searchChal.setCategory(decoder);
                searchChal.setName(AppMain.res().getString(R.string.sf_dec));
                root.add(searchChal);

                this.chalsByKind.put(decKind.getName(), root);

                this.selectedKindIndex=this.curKindIndex;
            }
        } catch (Exception ignored) {
            // Any failure leaves chalsByKind and kinds null rather than half-filled, so both must
            // be checked for null after loadKinds.
            ignored.printStackTrace();
            if (this.chalsByKind != null) {
                this.chalsByKind.clear();
                this.chalsByKind = null;
            }

            if (this.kinds != null ) {
                this.kinds.clear();
                this.kinds = null;
            }
        } finally {
            try {
                // Consumes the top-level closing brace on success; after a failure, its exception
                // is swallowed.
                jsonReader.endObject();
            } catch (Exception ignored) {

            }

            try {
                jsonReader.close();
            } catch (Exception ignored) {

            }

            try {
                stringReader.close();
            } catch (Exception ignored) {

            }
        }
    }

    /**
     * Reads the "data" array, handing each object to parseChal and skipping any other value.
     */
    public final void parseChalArray(JsonReader jsonReader) {
        boolean ended = false;

        try {
            jsonReader.beginArray();
            while(jsonReader.hasNext()) {
                JsonToken nextToken = jsonReader.peek();
                if (JsonToken.BEGIN_OBJECT.equals(nextToken)) {
                    parseChal(jsonReader);
                } else if (JsonToken.END_OBJECT.equals(nextToken)) {
                    ended = true;
                    jsonReader.endObject();
                } else {
                    jsonReader.skipValue();
                }
            }
            // ended marks a clean finish; otherwise the finally block tries to close the enclosing
            // object and ignores errors.
            jsonReader.endArray();
            ended = true;
        } catch (Exception ignored) {
            ignored.printStackTrace();
        } finally {
            if (!ended) {
                try {
                    jsonReader.endObject();
                } catch (Exception ignored) {

                }
            }
        }
    }

    /**
     * Reads one channel object; an error inside the object is logged and the channel is not added.
     */
    public final void parseChal(JsonReader jsonReader) {
        Chal chal = new Chal();
        String modelCat = null;
        try {
            jsonReader.beginObject();
            while (jsonReader.hasNext()) {
                JsonToken nextToken = jsonReader.peek();
                if (JsonToken.NAME.equals(nextToken)) {
                    String fieldName = jsonReader.nextName();
                    if (fieldName.equals("category")) {
                        String fieldVal = jsonReader.nextString();
                        modelCat=fieldVal;
                        // The category goes into the shared kind probe used for the lookup below.
                        this.kind.setName(fieldVal);
                    } else if (fieldName.equals("type")) {
                        // The type value is read and discarded.
                        String fieldVal = jsonReader.nextString();
                    } else if (fieldName.equals("name")) {
                        String fieldVal = jsonReader.nextString();
                        chal.setName(fieldVal);
                    } else if (fieldName.equals("icon")) {
                        String fieldVal = jsonReader.nextString();
                        chal.setIcon(fieldVal);
                    } else if (fieldName.equals("url")) {
                        String fieldVal = jsonReader.nextString();
                        chal.setUrl(fieldVal);
                    } else {
                        jsonReader.skipValue();
                    }
                }
            }

            // indexOf relies on Kind.equals comparing against the probe's name.
            int kindIndex = this.kinds.indexOf(this.kind);
            ArrayList<Chal> cs;
            if (kindIndex < 0) {
                Kind newKind = new Kind();
                newKind.setName(modelCat);
                // The display name comes from kindObj keyed by category, falling back to the raw
                // category when it is absent or empty.
                String trueName = JsonHelper.getAsString(kindObj,modelCat);
                newKind.setTrueName((TextUtils.isEmpty(trueName) ? modelCat : trueName));
                this.kinds.add(newKind);
                this.chalsByKind.put(modelCat, new ArrayList<>());
            }
            // Pre-increment makes ids start at 1; e.g. the third channel parsed gets id 3.
            chal.setId(++this.chalCount);
            cs = this.chalsByKind.get(modelCat);
            cs.add(chal);
            this.chals.add(chal);
        } catch (Exception ignored) {
            ignored.printStackTrace();
        } finally {
            try {
                // Closes the object on the normal path as well as after an error, since the try
                // block never calls endObject.
                jsonReader.endObject();
            } catch (Exception ignored) {

            }
        }

    }

}
