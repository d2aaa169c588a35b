/*
 * Part of the stand-in operator server (see StandInServer): the channel data file stubs/data/channels.json,
 * read afresh for every request, so a test may change the file between requests.
 *
 * Format: {absoluteUrls, segmentSeconds, liveSegments, catchupDays, programmeMinutes,
 *          kinds: {<lang>|"def": {<kind>: <display name>}}, programmes: {<kind>: [programme names]},
 *          channels: [{number, kind, name, type, key, url, icon, epg, catchup, page?, variants?}]}
 * url/icon starting with "/" are paths on this server: icons always go out as absolute URLs on it, stream urls only
 * when absoluteUrls (else the app puts its current data host in front);
 * "key" names the channel's media under /live/<key>/, "epg" its EPG files, "page" the id of its video page.
 */
package standin;

import com.google.gson.Gson;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class ChannelData {
    static final class Channel {
        int number;
        String kind;
        String name;
        String type;
        String key;
        String url;
        String icon;
        String epg;
        boolean catchup;
        String page;
        List<String> variants;
    }

    boolean absoluteUrls = true;
    int segmentSeconds = 6;
    int liveSegments = 3;
    int catchupDays = 7;
    int programmeMinutes = 60;
    Map<String, Map<String, String>> kinds = new LinkedHashMap<>();
    Map<String, List<String>> programmes = new LinkedHashMap<>();
    List<Channel> channels = new ArrayList<>();

    /** Reads the file; channels come back in channel-number order (the app numbers them 1..n in reply order). */
    static ChannelData load(StandInServer server) throws IOException {
        ChannelData data = new Gson().fromJson(server.readData("channels.json"), ChannelData.class);
        if (data.channels == null) data.channels = new ArrayList<>();
        Collections.sort(data.channels, Comparator.comparingInt(c -> c.number));
        return data;
    }

    /** A path on this server becomes an absolute URL on it (when absoluteUrls); other URLs stay as they are. */
    String resolve(String url, StandInServer server) {
        if (url == null) return "";
        return absoluteUrls && url.startsWith("/") ? server.baseUrl() + url : url;
    }

    Channel byKey(String key) {
        for (Channel c : channels) if (c.key != null && c.key.equals(key)) return c;
        return null;
    }

    Channel byEpg(String epg) {
        for (Channel c : channels) if (c.epg != null && c.epg.equals(epg)) return c;
        return null;
    }

    Channel byPage(String page) {
        for (Channel c : channels) if (c.page != null && c.page.equals(page)) return c;
        return null;
    }

    /** Programme names for a kind ("def" list or any list when the kind has none). */
    List<String> programmeNames(String kind) {
        List<String> names = programmes == null ? null : programmes.get(kind);
        if ((names == null || names.isEmpty()) && programmes != null) names = programmes.get("def");
        if ((names == null || names.isEmpty()) && programmes != null && !programmes.isEmpty()) {
            names = programmes.values().iterator().next();
        }
        return names == null || names.isEmpty() ? Collections.singletonList("Programme") : names;
    }
}
