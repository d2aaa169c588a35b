/*
 * Part of the stand-in operator server (see StandInServer): plain stand-ins for the translation host and
 * the IP-lookup host (both map to this server; the paths tell them apart).
 *
 * GET /translate_a/single?client=gtx&sl=<src|auto>&tl=<dst>&dt=t&q=<text>
 *   It cannot translate. It answers in the translate "single" reply shape, computed from the request:
 *   [[["[<tl>] <line>\n", "<line>\n", null, null, 1], ...one per line of q..., ["[<tl>] <last>", "<last>", null, null, 1]],
 *    null, "<source language>"]
 *   i.e. each line of q comes back prefixed with the target language in brackets, keeping in both halves
 *   the "\n" that followed it in q. The source language is sl, or for sl=auto "zh-CN" when q has CJK
 *   characters, else "en". Missing q or tl: 400.
 * GET /json/ or /json/<ip>   (http://ip-api.com/json/)
 *   the fields of stubs/data/ip.json (status, country, countryCode, region, regionName, city, zip, lat, lon,
 *   timezone, isp, org, as) plus "query": <ip> from the path, else the X-Forwarded-For header, else the
 *   caller's address (the loopback address the server listens on); a <ip> that is no IPv4 address gives
 *   {"status":"fail","message":"invalid query","query":<ip>}.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.Map;

final class LookupRoutes {
    private LookupRoutes() {
    }

    static void install(StandInServer server) {
        server.path("/translate_a/single", LookupRoutes::translate);
        server.path("/json/", LookupRoutes::ipLookup);
    }

    static StandInServer.Reply translate(String method, String path, Map<String, String> query, byte[] body,
                                         Map<String, String> headers, StandInServer server) {
        String q = query.get("q");
        String tl = query.get("tl");
        if (q == null || q.isEmpty() || tl == null || tl.isEmpty()) {
            return new StandInServer.Reply(400, "text/plain", "q and tl required".getBytes(StandardCharsets.UTF_8));
        }
        String sl = query.get("sl");
        if (sl == null || sl.isEmpty() || sl.equals("auto")) {
            sl = q.codePoints().anyMatch(cp -> Character.UnicodeScript.of(cp) == Character.UnicodeScript.HAN) ? "zh-CN" : "en";
        }
        JsonArray sentences = new JsonArray();
        String[] lines = q.split("\n", -1);
        int count = lines.length;
        if (count > 1 && lines[count - 1].isEmpty()) count--; // a trailing "\n" stays on the last line
        for (int i = 0; i < count; i++) {
            String nl = i < lines.length - 1 ? "\n" : "";
            JsonArray s = new JsonArray();
            s.add("[" + tl + "] " + lines[i] + nl);
            s.add(lines[i] + nl);
            s.add(JsonNull.INSTANCE);
            s.add(JsonNull.INSTANCE);
            s.add(1);
            sentences.add(s);
        }
        JsonArray reply = new JsonArray();
        reply.add(sentences);
        reply.add(JsonNull.INSTANCE);
        reply.add(sl);
        return StandInServer.Reply.json(reply.toString());
    }

    static StandInServer.Reply ipLookup(String method, String path, Map<String, String> query, byte[] body,
                                        Map<String, String> headers, StandInServer server) throws IOException {
        String ip = path.substring("/json/".length());
        if (ip.isEmpty()) {
            String forwarded = headers.get("x-forwarded-for");
            ip = forwarded != null && !forwarded.trim().isEmpty()
                    ? forwarded.split(",")[0].trim() : URI.create(server.baseUrl()).getHost();
        }
        JsonObject reply;
        // Every IPv4 address, loopback and private ones included, gets the same fields from
        // ip.json. ip-api.com looks each address up, answers private and reserved ones with status
        // fail, and also accepts IPv6 and host names, which fail here.
        if (ip.matches("(25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)(\\.(25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)){3}")) {
            reply = JsonParser.parseString(server.readData("ip.json")).getAsJsonObject();
            reply.remove("_doc");
        } else {
            reply = new JsonObject();
            reply.addProperty("status", "fail");
            reply.addProperty("message", "invalid query");
        }
        reply.addProperty("query", ip);
        return StandInServer.Reply.json(reply.toString());
    }
}
