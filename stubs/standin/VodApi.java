/*
 * Part of the stand-in operator server (see StandInServer): the VOD API, computed from
 * stubs/data/vod_catalogue.json and the request. It is no part of the app.
 *
 * POST /d9camca7/mac/api/<name>, body {"method": "1-1-33", "system": {sign, time, from, version},
 * "params": {...}} as gallavio.VodDataManager sends it. A request without method 1-1-33, system sign and
 * time, or params client_id, sn and token is refused with {"code": "-1", "msg": ...} and no "data".
 * Texts come as "中文/English" (the app picks a part); params.system_lang "zh..." gives the Chinese,
 * "ms..." the Malay, anything else the English names of classes, areas and languages in type_extend.
 * Every reply is {"code": "0", "msg": "success", "data": ...}:
 *   getTypeTags      data = {"primary_label": [{type_id, type_sort, type_status, typeName, type_extend:
 *                    {class, area, lang, year, version, state, director, star ("a|b|..."),
 *                    class_all, area_all: [{zh, en, ms}]}}]}                                (Data)
 *   getVideoList     params type_id (0 = all), type_class, area, vod_language, year (each a name in any of
 *                    the three languages; missing, null or empty = all), sortType (1 added time, 2 hits,
 *                    3 score, 4 year; default 1), sortord (1 ascending, else descending), page (from 1),
 *                    number (default 20) -> data = {type_class, year, area, page, sort_field,
 *                    total_quantity, total_pages, data_list_num, data_list: [Movie_list]}    (MovieData)
 *   videoSearch      params searchValue: with searchType 2 it is matched (contained) against the title's
 *                    full pinyin, pinyin initials, zhuyin, zhuyin initials (pinyin4j, every reading of a
 *                    polyphone) and the English name; other searchType values match the name text.
 *                    No searchValue: hot search, the hot_search_size titles with most hits. Sorted and
 *                    paged as getVideoList -> data = {page, total_pages, total_quantity, data_list_num,
 *                    data_list: [Search_list]}                                                (SearchData)
 *   getVideoDetails  params vod_id -> data = {"data_map": MovieDetail with play_url [{setOrder, title,
 *                    play_url}] and subtitles / subtitles_en / subtitles_ms [{setOrder, play_subtitle}]};
 *                    unknown id: {"code": "-2", "msg": ...}.
 * Files: posters are /img/vod/<vod_id>.png (MediaRoutes' generated images); GET /vod/media/<vod_id>/<episode>.wav
 * (play_url adds "?audio=2" for a "双音轨" version: the player stand-in then gives two audio tracks),
 * a short computed WAV (media.seconds long); the subtitle files are plain files the server serves from
 * stubs/data/files/vod/subtitles/<vod_id>_<episode>_<zh|en>.srt (play_subtitle is the path below files/,
 * which the app puts after the data host). Poster and play URLs are relative: the app puts the VOD host
 * in front.
 */
package standin;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.annotations.SerializedName;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

final class VodApi {
    static final String API_PREFIX = "/d9camca7/mac/api/";
    /** Posters are the server's generated images (MediaRoutes: GET /img/<group>/<name>.png). */
    static final String PIC_PREFIX = "/img/vod/";
    static final String MEDIA_PREFIX = "/vod/media/";
    static final String SUBTITLE_DIR = "vod/subtitles/";

    private static Catalogue catalogue;

    private VodApi() {
    }

    static void install(StandInServer server) {
        server.path(API_PREFIX, VodApi::api);
        server.path(MEDIA_PREFIX, VodApi::media);
    }

    // ------------------------------------------------------------------ catalogue

    /** stubs/data/vod_catalogue.json. */
    static final class Catalogue {
        List<Kind> kinds;
        List<Names> areas;
        List<Names> languages;
        Media media;
        int hot_search_size;
        List<Title> titles;
    }

    static final class Names {
        String zh;
        String en;
        String ms;

        String in(String lang) {
            return "zh".equals(lang) ? zh : "ms".equals(lang) && ms != null ? ms : en;
        }

        boolean matches(String value) {
            return value.equalsIgnoreCase(zh) || value.equalsIgnoreCase(en) || value.equalsIgnoreCase(ms);
        }
    }

    static final class Kind {
        int type_id;
        String zh;
        String en;
        String ms;
        int sort;
        List<Names> classes;
    }

    static final class Media {
        int seconds;
    }

    static final class Title {
        int vod_id;
        int type_id;
        String zh;
        String en;
        @SerializedName("class")
        List<String> classes;
        String area;
        String lang;
        String year;
        String version;
        int episodes;
        int minutes;
        Names director;
        List<Names> actors;
        String content;
        String score;
        int hits;
        long time_add;
        List<String> subtitles;
        /** Search keys (lower case): full pinyin, initials, zhuyin, zhuyin initials, English name. */
        transient Set<String> keys;
    }

    static synchronized Catalogue catalogue(StandInServer server) throws IOException {
        if (catalogue == null) {
            Catalogue c = new Gson().fromJson(server.readData("vod_catalogue.json"), Catalogue.class);
            for (Title t : c.titles) t.keys = searchKeys(t);
            catalogue = c;
        }
        return catalogue;
    }

    // ------------------------------------------------------------------ API

    static StandInServer.Reply api(String method, String path, Map<String, String> query, byte[] body,
                                   Map<String, String> headers, StandInServer server) throws IOException {
        if (!"POST".equals(method) || body.length == 0) return StandInServer.Reply.notFound();
        JsonObject request = JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject();
        String refusal = refusal(request);
        if (refusal != null) return error("-1", refusal);
        JsonObject params = request.getAsJsonObject("params");
        Catalogue c = catalogue(server);
        String name = path.substring(API_PREFIX.length());
        switch (name) {
            case "getTypeTags":
                return ok(typeTags(c, params));
            case "getVideoList":
                return ok(videoList(c, params));
            case "videoSearch":
                return ok(videoSearch(c, params));
            case "getVideoDetails": {
                Title t = find(c, intParam(params, "vod_id", -1));
                if (t == null) return error("-2", "no such video");
                JsonObject data = new JsonObject();
                data.add("data_map", detail(c, t));
                return ok(data);
            }
            default:
                return StandInServer.Reply.notFound();
        }
    }

    /** Why the request is refused, or null: the app signs each request and sends the account with it. */
    static String refusal(JsonObject request) {
        if (!"1-1-33".equals(text(request, "method"))) return "method 1-1-33 required";
        JsonObject system = request.has("system") && request.get("system").isJsonObject()
                ? request.getAsJsonObject("system") : null;
        if (system == null || text(system, "sign").isEmpty() || text(system, "time").isEmpty()) {
            return "signed request required";
        }
        JsonObject params = request.has("params") && request.get("params").isJsonObject()
                ? request.getAsJsonObject("params") : null;
        if (params == null || text(params, "client_id").isEmpty() || text(params, "sn").isEmpty()
                || text(params, "token").isEmpty()) {
            return "client_id, sn and token required";
        }
        return null;
    }

    static StandInServer.Reply ok(JsonElement data) {
        JsonObject reply = new JsonObject();
        reply.addProperty("code", "0");
        reply.addProperty("msg", "success");
        reply.add("data", data);
        return StandInServer.Reply.json(reply.toString());
    }

    static StandInServer.Reply error(String code, String msg) {
        JsonObject reply = new JsonObject();
        reply.addProperty("code", code);
        reply.addProperty("msg", msg);
        return StandInServer.Reply.json(reply.toString());
    }

    /** A string parameter, "" when missing or null. */
    static String text(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString().trim();
    }

    static int intParam(JsonObject o, String key, int def) {
        String v = text(o, key);
        try {
            return v.isEmpty() ? def : Integer.parseInt(v);
        } catch (NumberFormatException e) {
            return def;
        }
    }

    /** "zh", "ms" or "en" from params.system_lang. */
    static String lang(JsonObject params) {
        String l = text(params, "system_lang").toLowerCase(Locale.ROOT);
        return l.startsWith("zh") ? "zh" : l.startsWith("ms") ? "ms" : "en";
    }

    static Title find(Catalogue c, int vodId) {
        for (Title t : c.titles) if (t.vod_id == vodId) return t;
        return null;
    }

    static Kind kind(Catalogue c, int typeId) {
        for (Kind k : c.kinds) if (k.type_id == typeId) return k;
        return null;
    }

    static Names named(List<Names> list, String zh) {
        for (Names n : list) if (n.zh.equals(zh)) return n;
        Names n = new Names();
        n.zh = n.en = n.ms = zh;
        return n;
    }

    static String both(Names n) {
        return n.zh + "/" + n.en;
    }

    // ------------------------------------------------------------------ getTypeTags

    static JsonObject typeTags(Catalogue c, JsonObject params) {
        String lang = lang(params);
        List<String> areas = new ArrayList<>();
        for (Names a : c.areas) areas.add(a.in(lang));
        List<String> langs = new ArrayList<>();
        for (Names l : c.languages) langs.add(l.in(lang));
        Set<String> years = new java.util.TreeSet<>(java.util.Collections.reverseOrder());
        for (Title t : c.titles) years.add(t.year);
        JsonArray labels = new JsonArray();
        for (Kind k : c.kinds) {
            JsonObject label = new JsonObject();
            label.addProperty("type_id", k.type_id);
            label.addProperty("type_sort", k.sort);
            label.addProperty("type_status", 1);
            label.addProperty("typeName", k.zh + "/" + k.en);
            JsonObject ex = new JsonObject();
            List<String> classes = new ArrayList<>();
            JsonArray classAll = new JsonArray();
            for (Names n : k.classes) {
                classes.add(n.in(lang));
                classAll.add(names(n));
            }
            Set<String> versions = new LinkedHashSet<>();
            for (Title t : c.titles) {
                if (t.type_id == k.type_id) versions.add(t.version.split("/")[0]);
            }
            ex.addProperty("class", String.join("|", classes));
            ex.addProperty("area", String.join("|", areas));
            ex.addProperty("lang", String.join("|", langs));
            ex.addProperty("year", String.join("|", years));
            ex.addProperty("version", String.join("|", versions));
            ex.addProperty("state", "");
            ex.addProperty("director", "");
            ex.addProperty("star", "");
            JsonArray areaAll = new JsonArray();
            for (Names a : c.areas) areaAll.add(names(a));
            ex.add("area_all", areaAll);
            ex.add("class_all", classAll);
            label.add("type_extend", ex);
            labels.add(label);
        }
        JsonObject data = new JsonObject();
        data.add("primary_label", labels);
        return data;
    }

    static JsonObject names(Names n) {
        JsonObject o = new JsonObject();
        o.addProperty("zh", n.zh);
        o.addProperty("en", n.en);
        o.addProperty("ms", n.ms);
        return o;
    }

    // ------------------------------------------------------------------ getVideoList / videoSearch

    static JsonObject videoList(Catalogue c, JsonObject params) {
        int typeId = intParam(params, "type_id", 0);
        String typeClass = text(params, "type_class");
        String area = text(params, "area");
        String language = text(params, "vod_language");
        String year = text(params, "year");
        Kind kind = kind(c, typeId);
        List<Title> found = new ArrayList<>();
        for (Title t : c.titles) {
            if (typeId != 0 && t.type_id != typeId) continue;
            if (!typeClass.isEmpty() && !hasClass(c, t, typeClass)) continue;
            if (!area.isEmpty() && !named(c.areas, t.area).matches(area)) continue;
            if (!language.isEmpty() && !named(c.languages, t.lang).matches(language)) continue;
            if (!year.isEmpty() && !year.equals(t.year)) continue;
            found.add(t);
        }
        String field = sort(found, params);
        JsonObject data = page(found, params, c, false);
        data.addProperty("type_class", typeClass);
        data.addProperty("year", year);
        data.addProperty("area", area);
        data.addProperty("sort_field", field);
        return data;
    }

    static boolean hasClass(Catalogue c, Title t, String name) {
        Kind k = kind(c, t.type_id);
        for (String zh : t.classes) {
            if (named(k == null ? new ArrayList<>() : k.classes, zh).matches(name)) return true;
        }
        return false;
    }

    static JsonObject videoSearch(Catalogue c, JsonObject params) {
        String value = text(params, "searchValue").toLowerCase(Locale.ROOT).replace(" ", "");
        List<Title> found = new ArrayList<>();
        if (value.isEmpty()) {
            found.addAll(c.titles);
            found.sort(Comparator.comparingInt((Title t) -> t.hits).reversed());
            if (found.size() > c.hot_search_size) found = new ArrayList<>(found.subList(0, c.hot_search_size));
            return page(found, params, c, true);
        }
        boolean byPinyin = intParam(params, "searchType", 2) == 2;
        for (Title t : c.titles) {
            boolean hit = false;
            if (byPinyin) {
                for (String key : t.keys) {
                    if (key.contains(value)) {
                        hit = true;
                        break;
                    }
                }
            } else {
                hit = t.zh.toLowerCase(Locale.ROOT).contains(value)
                        || t.en.toLowerCase(Locale.ROOT).replace(" ", "").contains(value);
            }
            if (hit) found.add(t);
        }
        sort(found, params);
        return page(found, params, c, true);
    }

    /** Sorts by params sortType / sortord; returns the sort field's name. */
    static String sort(List<Title> titles, JsonObject params) {
        int sortType = intParam(params, "sortType", 1);
        Comparator<Title> cmp;
        String field;
        switch (sortType) {
            case 2:
                cmp = Comparator.comparingInt(t -> t.hits);
                field = "vod_hits";
                break;
            case 3:
                cmp = Comparator.comparingDouble(t -> Double.parseDouble(t.score));
                field = "vod_score";
                break;
            case 4:
                cmp = Comparator.comparing(t -> t.year);
                field = "vod_year";
                break;
            default:
                cmp = Comparator.comparingLong(t -> t.time_add);
                field = "vod_time_add";
                break;
        }
        cmp = cmp.thenComparingInt(t -> t.vod_id);
        titles.sort(intParam(params, "sortord", 2) == 1 ? cmp : cmp.reversed());
        return field;
    }

    static JsonObject page(List<Title> titles, JsonObject params, Catalogue c, boolean search) {
        int number = intParam(params, "number", 20);
        if (number <= 0) number = 20;
        int page = Math.max(1, intParam(params, "page", 1));
        int total = titles.size();
        JsonArray list = new JsonArray();
        for (int i = (page - 1) * number; i < Math.min(total, page * number); i++) {
            list.add(search ? searchItem(c, titles.get(i)) : listItem(c, titles.get(i)));
        }
        JsonObject data = new JsonObject();
        data.addProperty("page", page);
        data.addProperty("total_pages", (total + number - 1) / number);
        data.addProperty("total_quantity", total);
        data.addProperty("data_list_num", list.size());
        data.add("data_list", list);
        return data;
    }

    /** Fields common to Movie_list, Search_list and MovieDetail. */
    static JsonObject common(Catalogue c, Title t) {
        JsonObject o = new JsonObject();
        Kind k = kind(c, t.type_id);
        List<String> classes = new ArrayList<>();
        for (String zh : t.classes) classes.add(both(named(k == null ? new ArrayList<>() : k.classes, zh)));
        List<String> actors = new ArrayList<>();
        for (Names a : t.actors) actors.add(a.zh);
        List<String> actorsEn = new ArrayList<>();
        for (Names a : t.actors) actorsEn.add(a.en);
        o.addProperty("vod_id", t.vod_id);
        o.addProperty("type_id_1", t.type_id);
        o.addProperty("name", t.zh + "/" + t.en);
        o.addProperty("vod_status", 1);
        o.addProperty("vod_class", String.join(",", classes));
        o.addProperty("vod_lang", both(named(c.languages, t.lang)));
        o.addProperty("vod_area", both(named(c.areas, t.area)));
        o.addProperty("vod_pic", PIC_PREFIX + t.vod_id + ".png");
        o.addProperty("vod_pic_thumb", PIC_PREFIX + t.vod_id + ".png");
        o.addProperty("vod_actor", String.join(",", actors) + "/" + String.join(",", actorsEn));
        o.addProperty("vod_director", both(t.director));
        o.addProperty("vod_total", t.episodes);
        o.addProperty("vod_remarks", t.episodes == 1 ? "HD" : t.episodes + "");
        o.addProperty("vod_year", t.year);
        o.addProperty("vod_version", t.version);
        o.addProperty("vod_state", "");
        o.addProperty("vod_score", t.score);
        o.addProperty("vod_time", t.minutes * 60);
        o.addProperty("vod_rel_vod", "");
        return o;
    }

    static JsonObject listItem(Catalogue c, Title t) {
        JsonObject o = common(c, t);
        o.addProperty("vod_serial", t.episodes);
        o.addProperty("vod_time_add", t.time_add);
        return o;
    }

    static JsonObject searchItem(Catalogue c, Title t) {
        JsonObject o = common(c, t);
        o.addProperty("type_id", subTypeId(c, t));
        o.addProperty("vod_appid", "");
        o.addProperty("vod_sub", t.en);
        o.addProperty("vod_pubdate", t.year + "-01-01");
        o.addProperty("vod_serial", String.valueOf(t.episodes));
        o.addProperty("vod_duration", t.minutes + "min");
        o.addProperty("vod_sub_letter", initials(t));
        o.addProperty("vod_en", t.en);
        o.addProperty("content", t.content);
        o.addProperty("name_length", t.zh.length());
        o.addProperty("name_letter", initials(t).toUpperCase(Locale.ROOT));
        return o;
    }

    /** The second-level type of a title: type_id * 100 + 1 + the index of its first class in its kind. */
    static int subTypeId(Catalogue c, Title t) {
        Kind k = kind(c, t.type_id);
        int index = 0;
        if (k != null && !t.classes.isEmpty()) {
            for (int i = 0; i < k.classes.size(); i++) if (k.classes.get(i).zh.equals(t.classes.get(0))) index = i;
        }
        return t.type_id * 100 + 1 + index;
    }

    // ------------------------------------------------------------------ getVideoDetails

    static JsonObject detail(Catalogue c, Title t) {
        JsonObject o = common(c, t);
        o.addProperty("type_id", subTypeId(c, t));
        o.addProperty("vod_appid", "");
        o.addProperty("content", t.content);
        o.addProperty("vod_duration", t.minutes + "min");
        o.addProperty("vod_serial", String.valueOf(t.episodes));
        o.addProperty("vod_pubdate", t.year + "-01-01");
        o.addProperty("vod_sub", t.en);
        JsonArray playUrls = new JsonArray();
        for (int ep = 1; ep <= t.episodes; ep++) {
            JsonObject u = new JsonObject();
            u.addProperty("setOrder", String.valueOf(ep));
            u.addProperty("title", t.episodes == 1 ? "正片/Feature" : "第" + ep + "集/Episode " + ep);
            u.addProperty("play_url", MEDIA_PREFIX + t.vod_id + "/" + ep + ".wav" + (t.version.contains("双音轨") ? "?audio=2" : ""));
            playUrls.add(u);
        }
        o.add("play_url", playUrls);
        o.add("subtitles", subtitles(t, "zh"));
        o.add("subtitles_en", subtitles(t, "en"));
        o.add("subtitles_ms", subtitles(t, "ms"));
        o.add("vod_rel_vod", new JsonArray());
        return o;
    }

    static JsonArray subtitles(Title t, String lang) {
        JsonArray list = new JsonArray();
        if (t.subtitles == null || !t.subtitles.contains(lang)) return list;
        for (int ep = 1; ep <= t.episodes; ep++) {
            JsonObject s = new JsonObject();
            s.addProperty("setOrder", String.valueOf(ep));
            s.addProperty("play_subtitle", SUBTITLE_DIR + t.vod_id + "_" + ep + "_" + lang + ".srt");
            list.add(s);
        }
        return list;
    }

    // ------------------------------------------------------------------ files

    /** GET /vod/media/<vod_id>/<episode>.wav: media.seconds of 8 kHz 8-bit mono, a quiet tone per episode. */
    static StandInServer.Reply media(String method, String path, Map<String, String> query, byte[] body,
                                     Map<String, String> headers, StandInServer server) throws IOException {
        String[] parts = path.substring(MEDIA_PREFIX.length()).split("/");
        Catalogue c = catalogue(server);
        if (parts.length != 2 || !parts[0].matches("\\d+") || !parts[1].matches("\\d+\\.wav")) {
            return StandInServer.Reply.notFound();
        }
        Title t = find(c, Integer.parseInt(parts[0]));
        int ep = Integer.parseInt(parts[1].replace(".wav", ""));
        if (t == null || ep < 1 || ep > t.episodes) return StandInServer.Reply.notFound();
        int rate = 8000;
        int samples = rate * Math.max(1, c.media == null ? 6 : c.media.seconds);
        double freq = 220 + 20 * ep;
        byte[] wav = new byte[44 + samples];
        java.nio.ByteBuffer b = java.nio.ByteBuffer.wrap(wav).order(java.nio.ByteOrder.LITTLE_ENDIAN);
        b.put("RIFF".getBytes(StandardCharsets.US_ASCII)).putInt(36 + samples).put("WAVE".getBytes(StandardCharsets.US_ASCII));
        b.put("fmt ".getBytes(StandardCharsets.US_ASCII)).putInt(16).putShort((short) 1).putShort((short) 1)
                .putInt(rate).putInt(rate).putShort((short) 1).putShort((short) 8);
        b.put("data".getBytes(StandardCharsets.US_ASCII)).putInt(samples);
        for (int i = 0; i < samples; i++) b.put((byte) (128 + (int) (20 * Math.sin(2 * Math.PI * freq * i / rate))));
        return new StandInServer.Reply(200, "audio/wav", wav);
    }

    // ------------------------------------------------------------------ pinyin and zhuyin

    /** Lower-case search keys of a title: every reading of its Chinese name in pinyin and zhuyin, full and initials, and its English name. */
    static Set<String> searchKeys(Title t) {
        HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
        format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
        format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        format.setVCharType(HanyuPinyinVCharType.WITH_V);
        List<List<String>> readings = new ArrayList<>();
        for (char ch : t.zh.toCharArray()) {
            String[] py = null;
            try {
                py = PinyinHelper.toHanyuPinyinStringArray(ch, format);
            } catch (Exception e) {
                // not a Chinese character
            }
            Set<String> set = new LinkedHashSet<>();
            if (py != null) {
                for (String s : py) set.add(s);
            } else if (Character.isLetterOrDigit(ch)) {
                set.add(String.valueOf(Character.toLowerCase(ch)));
            }
            if (!set.isEmpty()) readings.add(new ArrayList<>(set));
        }
        List<List<String>> combos = new ArrayList<>();
        combos.add(new ArrayList<>());
        for (List<String> r : readings) {
            List<List<String>> next = new ArrayList<>();
            for (List<String> prefix : combos) {
                for (String s : r) {
                    if (next.size() >= 64) break;
                    List<String> l = new ArrayList<>(prefix);
                    l.add(s);
                    next.add(l);
                }
            }
            combos = next;
        }
        Set<String> keys = new LinkedHashSet<>();
        for (List<String> syllables : combos) {
            StringBuilder full = new StringBuilder(), initials = new StringBuilder();
            StringBuilder zhuyin = new StringBuilder(), zhuyinInitials = new StringBuilder();
            for (String s : syllables) {
                full.append(s);
                initials.append(s.charAt(0));
                String z = toZhuyin(s);
                zhuyin.append(z);
                zhuyinInitials.append(z.isEmpty() ? "" : z.substring(0, 1));
            }
            keys.add(full.toString());
            keys.add(initials.toString());
            keys.add(zhuyin.toString());
            keys.add(zhuyinInitials.toString());
        }
        String en = t.en.toLowerCase(Locale.ROOT);
        keys.add(en.replaceAll("[^a-z0-9]", ""));
        StringBuilder enInitials = new StringBuilder();
        for (String w : en.split("[^a-z0-9]+")) if (!w.isEmpty()) enInitials.append(w.charAt(0));
        keys.add(enInitials.toString());
        keys.remove("");
        return keys;
    }

    /** First pinyin of each Chinese character, as initials (the Search_list name letters). */
    static String initials(Title t) {
        for (String key : t.keys) {
            if (key.length() == countHan(t.zh) && key.matches("[a-z0-9]+")) return key;
        }
        return "";
    }

    static int countHan(String s) {
        int n = 0;
        for (char ch : s.toCharArray()) if (Character.isLetterOrDigit(ch)) n++;
        return n;
    }

    private static final String[][] INITIALS = {
            {"zh", "ㄓ"}, {"ch", "ㄔ"}, {"sh", "ㄕ"}, {"b", "ㄅ"}, {"p", "ㄆ"}, {"m", "ㄇ"}, {"f", "ㄈ"},
            {"d", "ㄉ"}, {"t", "ㄊ"}, {"n", "ㄋ"}, {"l", "ㄌ"}, {"g", "ㄍ"}, {"k", "ㄎ"}, {"h", "ㄏ"},
            {"j", "ㄐ"}, {"q", "ㄑ"}, {"x", "ㄒ"}, {"r", "ㄖ"}, {"z", "ㄗ"}, {"c", "ㄘ"}, {"s", "ㄙ"}};
    private static final Map<String, String> FINALS = new LinkedHashMap<>();

    static {
        String[][] finals = {
                {"a", "ㄚ"}, {"o", "ㄛ"}, {"e", "ㄜ"}, {"ai", "ㄞ"}, {"ei", "ㄟ"}, {"ao", "ㄠ"}, {"ou", "ㄡ"},
                {"an", "ㄢ"}, {"en", "ㄣ"}, {"ang", "ㄤ"}, {"eng", "ㄥ"}, {"ong", "ㄨㄥ"}, {"er", "ㄦ"},
                {"i", "ㄧ"}, {"ia", "ㄧㄚ"}, {"ie", "ㄧㄝ"}, {"iao", "ㄧㄠ"}, {"iou", "ㄧㄡ"}, {"ian", "ㄧㄢ"},
                {"in", "ㄧㄣ"}, {"iang", "ㄧㄤ"}, {"ing", "ㄧㄥ"}, {"iong", "ㄩㄥ"}, {"u", "ㄨ"}, {"ua", "ㄨㄚ"},
                {"uo", "ㄨㄛ"}, {"uai", "ㄨㄞ"}, {"uei", "ㄨㄟ"}, {"uan", "ㄨㄢ"}, {"uen", "ㄨㄣ"}, {"uang", "ㄨㄤ"},
                {"ueng", "ㄨㄥ"}, {"v", "ㄩ"}, {"ve", "ㄩㄝ"}, {"van", "ㄩㄢ"}, {"vn", "ㄩㄣ"}, {"io", "ㄧㄛ"}};
        for (String[] f : finals) FINALS.put(f[0], f[1]);
    }

    /** One toneless pinyin syllable (ü written v) in zhuyin; "" when it is not one. */
    static String toZhuyin(String syllable) {
        String s = syllable;
        switch (s) {
            case "zhi": return "ㄓ";
            case "chi": return "ㄔ";
            case "shi": return "ㄕ";
            case "ri": return "ㄖ";
            case "zi": return "ㄗ";
            case "ci": return "ㄘ";
            case "si": return "ㄙ";
            default: break;
        }
        if (s.startsWith("y")) {
            String rest = s.substring(1);
            if (rest.startsWith("u")) s = "v" + rest.substring(1);
            else if (rest.startsWith("i")) s = rest;
            else s = "i" + rest;
        } else if (s.startsWith("w")) {
            String rest = s.substring(1);
            s = rest.startsWith("u") ? rest : "u" + rest;
        }
        String initial = "";
        for (String[] i : INITIALS) {
            if (s.startsWith(i[0]) && s.length() > i[0].length()) {
                initial = i[1];
                s = s.substring(i[0].length());
                if ((i[0].equals("j") || i[0].equals("q") || i[0].equals("x")) && s.startsWith("u")) s = "v" + s.substring(1);
                break;
            }
        }
        if (s.equals("iu")) s = "iou";
        else if (s.equals("ui")) s = "uei";
        else if (s.equals("un")) s = "uen";
        String fin = FINALS.get(s);
        return fin == null ? "" : initial + fin;
    }
}
