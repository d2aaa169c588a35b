package com.garnonix.db.parsers;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import androidx.collection.ArrayMap;

import com.garnonix.db.cls.TranslationDBMgr;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

/**
 * Reads the reply of the translate "single" endpoint (dt=t):
 * [[["translated part", "source part", ...], ...], null, "detected source language", ...].
 * The parts are joined and both sides are cut at the separator, so each source line maps to its
 * translated line; when the line counts differ, each part maps to its translation instead. The
 * pairs found are stored in the translation cache (TranslationDBMgr) for the target language.
 */
public class GoogleTranTextParser {
    private static final String TAG = GoogleTranTextParser.class.getSimpleName();

    private final ArrayMap<String, String> tranTextMap = new ArrayMap<>();

    public void parse(Context context, String srcText, String srcLang, String json, String dstLang, String separator) {
        // Cleared first, so after an empty reply the map holds none of the previous request's
        // pairs.
        tranTextMap.clear();
        if (TextUtils.isEmpty(json)) {
            return;
        }
        // Element 0 is the list of sentence parts; a reply of another shape makes Gson throw.
        JsonArray sentences = JsonParser.parseString(json).getAsJsonArray().get(0).getAsJsonArray();
        StringBuilder translated = new StringBuilder();
        StringBuilder original = new StringBuilder();
        ArrayMap<String, String> partMap = new ArrayMap<>();
        for (JsonElement element : sentences) {
            if (!element.isJsonArray()) {
                continue;
            }
            JsonArray sentence = element.getAsJsonArray();
            String dst = asString(sentence, 0);
            String src = asString(sentence, 1);
            translated.append(dst);
            original.append(src);
            // A part whose source or translation is blank after trimming goes only into the joined
            // texts, not into the part pairs.
            if (!TextUtils.isEmpty(src.trim()) && !TextUtils.isEmpty(dst.trim())) {
                partMap.put(src.trim(), dst.trim());
            }
        }
        // Without srcText, the source is rebuilt from the source parts of the reply.
        String source = TextUtils.isEmpty(srcText) ? original.toString() : srcText;
        if (TextUtils.isEmpty(separator)) {
            if (!TextUtils.isEmpty(source.trim()) && !TextUtils.isEmpty(translated.toString().trim())) {
                tranTextMap.put(source.trim(), translated.toString().trim());
            }
        } else {
            // Limit -1 keeps empty pieces, so a blank line in the middle still lines up with its
            // translation. trimmedCount then leaves out the empty pieces at the end; for example,
            // "a\nb\n" gives 3 pieces, of which 2 are counted.
            String[] srcLines = source.split(java.util.regex.Pattern.quote(separator), -1);
            String[] dstLines = translated.toString().split(java.util.regex.Pattern.quote(separator), -1);
            int srcCount = trimmedCount(srcLines);
            int dstCount = trimmedCount(dstLines);
            // With equal counts, line i maps to line i. Otherwise the line alignment is lost and
            // the part pairs are used instead.
            if (srcCount == dstCount) {
                for (int i = 0; i < srcCount; i++) {
                    String src = srcLines[i].trim();
                    String dst = dstLines[i].trim();
                    if (!src.isEmpty() && !dst.isEmpty()) {
                        tranTextMap.put(src, dst);
                    }
                }
            } else {
                tranTextMap.putAll((androidx.collection.SimpleArrayMap<String, String>) partMap);
            }
        }
        Log.d(TAG, "parse " + tranTextMap.size() + " translations");
        // Called even when the map is empty.
        TranslationDBMgr.Ins().saveTranslations(tranTextMap, srcLang, dstLang);
    }

    /** Number of lines without the empty ones at the end. */
    private static int trimmedCount(String[] lines) {
        int count = lines.length;
        while (count > 0 && lines[count - 1].trim().isEmpty()) {
            count--;
        }
        return count;
    }

    private static String asString(JsonArray array, int index) {
        // A missing or JSON-null entry reads as "", so a part with no source still adds its
        // translation to the joined text.
        if (array.size() <= index || array.get(index).isJsonNull()) {
            return "";
        }
        return array.get(index).getAsString();
    }

    public int getTranTextNum() {
        return tranTextMap.size();
    }

    public ArrayMap<String, String> getTranTextMap() {
        return tranTextMap;
    }
}
