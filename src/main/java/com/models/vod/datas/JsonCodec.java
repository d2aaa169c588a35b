package com.models.vod.datas;

import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.List;

/** JSON text of a subtitle list, as VODMovieDetail keeps it in its database column (fastjson). */
public final class JsonCodec {
    private JsonCodec() {
    }

    public static String toJson(List<Subtitles> list) {
        // A null list is written as "[]", so the column never holds JSON null.
        return JSON.toJSONString(list == null ? new ArrayList<Subtitles>() : list);
    }

    public static List<Subtitles> fromJson(String json) {
        // Null or empty text, or a parse that yields null, becomes an empty list, so callers never
        // get null.
        List<Subtitles> list = (json == null || json.isEmpty()) ? null : JSON.parseArray(json, Subtitles.class);
        return list == null ? new ArrayList<Subtitles>() : list;
    }
}
