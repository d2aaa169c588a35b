package com.melmeria.datas;

import android.content.Context;

import androidx.collection.SimpleArrayMap;

import java.util.List;

import speech.search.SpeechIndexManager;
import speech.search.StorageUtil;

/**
 * The search key of one voice request: its spelling variants (SpeechIndexManager#buildSearchVariants)
 * and, per variant, the padded spaced pinyin, the pinyin without spaces and the first letters
 * (StorageUtil#toPinyinSearchKeys elements 0, 2 and 1), which the index searches compare against.
 */
public class SearchTextObj {
    private final List<String> searchTextVariants;
    private final SimpleArrayMap<String, String> variantPinYinMap = new SimpleArrayMap<>();
    private final SimpleArrayMap<String, String> variantPinYinNoSpaceMap = new SimpleArrayMap<>();
    private final SimpleArrayMap<String, String> variantLetterMap = new SimpleArrayMap<>();

    public SearchTextObj(Context context, SpeechIndexManager index, String key) {
        searchTextVariants = index.buildSearchVariants(key);
        // A variant that appears twice overwrites its earlier entries, so each map holds one entry
        // per distinct variant.
        for (String variant : searchTextVariants) {
            // The array must hold at least three entries. Element 1 goes to the letter map and
            // element 2 to the no-space map, so the puts do not follow array order.
            String[] keys = StorageUtil.toPinyinSearchKeys(context, variant);
            variantPinYinMap.put(variant, keys[0]);
            variantLetterMap.put(variant, keys[1]);
            variantPinYinNoSpaceMap.put(variant, keys[2]);
        }
    }

    /**
     * The list is returned as built, not copied, so callers share it with this object.
     */
    public List<String> getSearchTextVariants() {
        return searchTextVariants;
    }

    public SimpleArrayMap<String, String> getVariantPinYinMap() {
        return variantPinYinMap;
    }

    public SimpleArrayMap<String, String> getVariantPinYinNoSpaceMap() {
        return variantPinYinNoSpaceMap;
    }

    public SimpleArrayMap<String, String> getVariantLetterMap() {
        return variantLetterMap;
    }

    @Override
    public String toString() {
        return "SearchTextObj" + searchTextVariants;
    }
}
