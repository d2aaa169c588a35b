/*
 * Part of the stand-in operator server (see StandInServer): the channel lists and the EPG, computed from
 * stubs/data/channels.json (format in ChannelData) and the request.
 *
 * API 1-1-4 (live list, read by parse.PlaylistParser):
 *   {"kind": {<lang>|"def": [{<category>: <display name>, ...}]},
 *    "data": [{"category", "type", "name", "icon", "url"}, ...]}      channels in number order
 * API 1-1-8 (catch-up list, read by speech.ChalEpgManager through playback.PlaybackListParser):
 *   {"dates": ["yyyy.MM.dd" x catchupDays, today first],
 *    "data": [{"id": "<number>", "name", "url", "channel_id": <epg id>}, ...]}   channels with "catchup"
 * Both need params.client_id and params.token in the request; without them: {"code":"-1","msg":...}.
 * EPG, GET /dvr/mt9txb8x/epg/<epg id>/<yyyy.MM.dd>.json (any date; 404 for an unknown channel or a bad date):
 *   {"channel", "date", "list": [{"title", "showPlayTime": "HH:mm", "showEndTime": "HH:mm",
 *                                "playTimestamp": "<unix s>", "endTimestamp": "<unix s>"}, ...]}
 *   one programme every programmeMinutes over the local day (JVM time zone), names taken in turn from the
 *   channel kind's programme list, shifted by channel number and day.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.time.format.ResolverStyle;
import java.util.List;
import java.util.Map;

final class ChannelRoutes {
    static final String EPG_PREFIX = "/dvr/mt9txb8x/epg/";
    static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("uuuu.MM.dd").withResolverStyle(ResolverStyle.STRICT);
    static final DateTimeFormatter CLOCK = DateTimeFormatter.ofPattern("HH:mm");

    private ChannelRoutes() {
    }

    static void install(StandInServer server) {
        server.api("1-1-4", ChannelRoutes::liveList);
        server.api("1-1-8", ChannelRoutes::catchupList);
        server.path(EPG_PREFIX, ChannelRoutes::epg);
    }

    /** The refusal for a request without an account (the app only sends these with id and token). */
    static StandInServer.Reply checkAccount(JsonObject request) {
        JsonObject params = request.has("params") && request.get("params").isJsonObject()
                ? request.getAsJsonObject("params") : new JsonObject();
        if (isBlank(params, "client_id") || isBlank(params, "token")) {
            JsonObject err = new JsonObject();
            err.addProperty("code", "-1");
            err.addProperty("msg", "client_id and token required");
            return StandInServer.Reply.json(err.toString());
        }
        return null;
    }

    private static boolean isBlank(JsonObject o, String key) {
        return !o.has(key) || o.get(key).isJsonNull() || o.get(key).getAsString().trim().isEmpty();
    }

    static StandInServer.Reply liveList(JsonObject request, StandInServer server) throws java.io.IOException {
        StandInServer.Reply refused = checkAccount(request);
        if (refused != null) return refused;
        ChannelData data = ChannelData.load(server);
        JsonObject reply = new JsonObject();
        JsonObject kind = new JsonObject();
        if (data.kinds != null) {
            for (Map.Entry<String, Map<String, String>> lang : data.kinds.entrySet()) {
                JsonObject names = new JsonObject();
                for (Map.Entry<String, String> e : lang.getValue().entrySet()) names.addProperty(e.getKey(), e.getValue());
                JsonArray arr = new JsonArray();
                arr.add(names);
                kind.add(lang.getKey().toLowerCase(), arr);
            }
        }
        reply.add("kind", kind);
        JsonArray list = new JsonArray();
        for (ChannelData.Channel c : data.channels) {
            JsonObject o = new JsonObject();
            o.addProperty("category", c.kind);
            o.addProperty("type", c.type == null ? "" : c.type);
            o.addProperty("name", c.name);
            o.addProperty("icon", c.icon != null && c.icon.startsWith("/") ? server.baseUrl() + c.icon : c.icon);
            o.addProperty("url", data.resolve(c.url, server));
            list.add(o);
        }
        reply.add("data", list); // last: the parser stops reading after "data"
        return StandInServer.Reply.json(reply.toString());
    }

    static StandInServer.Reply catchupList(JsonObject request, StandInServer server) throws java.io.IOException {
        StandInServer.Reply refused = checkAccount(request);
        if (refused != null) return refused;
        ChannelData data = ChannelData.load(server);
        JsonObject reply = new JsonObject();
        JsonArray dates = new JsonArray();
        LocalDate today = LocalDate.now(ZoneId.systemDefault());
        for (int i = 0; i < data.catchupDays; i++) dates.add(today.minusDays(i).format(DATE));
        reply.add("dates", dates);
        JsonArray list = new JsonArray();
        for (ChannelData.Channel c : data.channels) {
            if (!c.catchup) continue;
            JsonObject o = new JsonObject();
            o.addProperty("id", String.valueOf(c.number));
            o.addProperty("name", c.name);
            o.addProperty("url", data.resolve(c.url, server));
            o.addProperty("channel_id", c.epg);
            list.add(o);
        }
        reply.add("data", list);
        return StandInServer.Reply.json(reply.toString());
    }

    static StandInServer.Reply epg(String method, String path, Map<String, String> query, byte[] body,
                                   Map<String, String> headers, StandInServer server) throws java.io.IOException {
        String rest = path.substring(EPG_PREFIX.length());
        int slash = rest.indexOf('/');
        if (slash <= 0 || !rest.endsWith(".json")) return StandInServer.Reply.notFound();
        String epgId = rest.substring(0, slash);
        String dateStr = rest.substring(slash + 1, rest.length() - ".json".length());
        ChannelData data = ChannelData.load(server);
        ChannelData.Channel channel = data.byEpg(epgId);
        LocalDate date;
        try {
            date = LocalDate.parse(dateStr, DATE);
        } catch (DateTimeParseException e) {
            return StandInServer.Reply.notFound();
        }
        if (channel == null) return StandInServer.Reply.notFound();

        ZoneId zone = ZoneId.systemDefault();
        ZonedDateTime start = date.atStartOfDay(zone);
        ZonedDateTime dayEnd = date.plusDays(1).atStartOfDay(zone);
        List<String> names = data.programmeNames(channel.kind);
        int minutes = Math.max(1, data.programmeMinutes);
        long shift = channel.number + date.toEpochDay();
        JsonArray list = new JsonArray();
        for (int i = 0; start.isBefore(dayEnd); i++) {
            ZonedDateTime end = start.plusMinutes(minutes);
            if (end.isAfter(dayEnd)) end = dayEnd;
            JsonObject o = new JsonObject();
            o.addProperty("title", names.get((int) Math.floorMod(i + shift, (long) names.size())));
            o.addProperty("showPlayTime", start.format(CLOCK));
            o.addProperty("showEndTime", end.format(CLOCK));
            o.addProperty("playTimestamp", String.valueOf(start.toEpochSecond()));
            o.addProperty("endTimestamp", String.valueOf(end.toEpochSecond()));
            list.add(o);
            start = end;
        }
        JsonObject reply = new JsonObject();
        reply.addProperty("channel", epgId);
        reply.addProperty("date", dateStr);
        reply.add("list", list);
        return StandInServer.Reply.json(reply.toString());
    }
}
