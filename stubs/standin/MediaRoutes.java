/*
 * Part of the stand-in operator server (see StandInServer): channel media, the video page of a "page"
 * channel and generated images, all computed from the request and stubs/data/channels.json.
 *
 * GET /live/<key>/index.m3u8                  live HLS media playlist: the liveSegments latest segments of
 *                                             segmentSeconds each, numbered by wall-clock time (no ENDLIST)
 * GET /live/<key>/index.m3u8?starttime=S&endtime=E   (unix seconds, e.g. an EPG entry's timestamps)
 *                                             catch-up: a VOD playlist covering S..E, with ENDLIST
 * GET /live/<key>/<n>.aac                     segment n: segmentSeconds of silent AAC-LC (ADTS, 44.1 kHz mono)
 * GET /watch?v=<page>                         HTML page of the channel whose "page" is <page>, embedding
 *                                             "hlsManifestUrl":"https:\/\/manifest.video-host.example\/hls_variant\/<page>\/index.m3u8"
 * GET /hls_variant/<page>/index.m3u8          master playlist: one #EXT-X-STREAM-INF (BANDWIDTH=..,RESOLUTION=WxH,..)
 *                                             per entry of the channel's "variants", each pointing at
 *                                             <base>/live/<key>/index.m3u8?variant=WxH
 * GET /img/<group>/<name>.png                 a PNG whose colours come from the name; 96x96 for group "icon",
 *                                             640x360 for "banner", else 128x128
 */
package standin;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

/**
 * Answers the live, catch-up, video-page, master-playlist and image paths from channels.json and
 * the request alone, so unlike a real media host every stream here is silent audio and every
 * picture is a generated two-tone block.
 */
final class MediaRoutes {
    static final String MANIFEST_HOST = "https://manifest.video-host.example";
    private static final int SAMPLE_RATE = 44100;
    private static final int SAMPLE_RATE_INDEX = 4;
    /** One silent AAC-LC mono raw data block (single channel element, zero spectrum, END). */
    private static final byte[] SILENT_FRAME = {0x01, 0x40, 0x20, 0x07};

    private MediaRoutes() {
    }

    static void install(StandInServer server) {
        server.path("/live/", MediaRoutes::live);
        server.path("/watch", MediaRoutes::page);
        server.path("/hls_variant/", MediaRoutes::master);
        server.path("/img/", MediaRoutes::image);
    }

    static StandInServer.Reply text(String type, String body) {
        return new StandInServer.Reply(200, type, body.getBytes(StandardCharsets.UTF_8));
    }

    static StandInServer.Reply bad(String why) {
        return new StandInServer.Reply(400, "text/plain", why.getBytes(StandardCharsets.UTF_8));
    }

    static StandInServer.Reply live(String method, String path, Map<String, String> query, byte[] body,
                                    Map<String, String> headers, StandInServer server) throws IOException {
        String[] parts = path.substring("/live/".length()).split("/");
        if (parts.length != 2) return StandInServer.Reply.notFound();
        ChannelData data = ChannelData.load(server);
        if (data.byKey(parts[0]) == null) return StandInServer.Reply.notFound();
        int seg = Math.max(1, data.segmentSeconds);
        if (parts[1].equals("index.m3u8")) {
            StringBuilder sb = new StringBuilder("#EXTM3U\n#EXT-X-VERSION:3\n#EXT-X-TARGETDURATION:").append(seg).append('\n');
            long first;
            long last;
            boolean vod = query.containsKey("starttime") && query.containsKey("endtime");
            if (vod) {
                long start;
                long end;
                try {
                    start = Long.parseLong(query.get("starttime").trim());
                    end = Long.parseLong(query.get("endtime").trim());
                } catch (NumberFormatException e) {
                    return bad("starttime/endtime: unix seconds");
                }
                if (end <= start || end - start > 86400L) return bad("endtime must follow starttime within a day");
                first = start / seg;
                last = (end + seg - 1) / seg - 1;
                sb.append("#EXT-X-PLAYLIST-TYPE:VOD\n");
            } else {
                last = System.currentTimeMillis() / 1000L / seg;
                first = last - Math.max(1, data.liveSegments) + 1;
            }
            sb.append("#EXT-X-MEDIA-SEQUENCE:").append(first).append('\n');
            for (long n = first; n <= last; n++) {
                sb.append("#EXTINF:").append(seg).append(".000,\n").append(n).append(".aac\n");
            }
            if (vod) sb.append("#EXT-X-ENDLIST\n");
            return text("application/vnd.apple.mpegurl", sb.toString());
        }
        // Any segment number of up to 15 digits gives the same silent AAC bytes, and no query
        // parameter such as variant is read, whereas a real live server sends the media of that
        // time slice and rendition.
        if (parts[1].matches("\\d{1,15}\\.aac")) {
            return new StandInServer.Reply(200, "audio/aac", silentAdts(seg));
        }
        return StandInServer.Reply.notFound();
    }

    /** seconds of silence as ADTS frames (7-byte header without CRC, then one raw data block each). */
    static byte[] silentAdts(int seconds) {
        int frames = (int) ((seconds * (long) SAMPLE_RATE + 1023) / 1024);
        int len = 7 + SILENT_FRAME.length;
        ByteArrayOutputStream out = new ByteArrayOutputStream(frames * len);
        for (int i = 0; i < frames; i++) {
            out.write(0xFF);
            out.write(0xF1);                                     // MPEG-4, layer 0, no CRC
            out.write((1 << 6) | (SAMPLE_RATE_INDEX << 2));      // profile LC, 44.1 kHz, channel config high bit 0
            out.write((1 << 6) | (len >> 11));                   // channel config 1 (mono), frame length
            out.write((len >> 3) & 0xFF);
            out.write(((len & 7) << 5) | 0x1F);                  // buffer fullness 0x7FF (VBR)
            out.write(0xFC);                                     // one raw data block
            out.write(SILENT_FRAME, 0, SILENT_FRAME.length);
        }
        return out.toByteArray();
    }

    static StandInServer.Reply page(String method, String path, Map<String, String> query, byte[] body,
                                    Map<String, String> headers, StandInServer server) throws IOException {
        if (!path.equals("/watch")) return StandInServer.Reply.notFound();
        String id = query.get("v");
        ChannelData.Channel channel = id == null ? null : ChannelData.load(server).byPage(id);
        if (channel == null) return StandInServer.Reply.notFound();
        String title = channel.name.replace("\\", "\\\\").replace("\"", "\\\"").replace("<", "\\u003c");
        String manifest = (MANIFEST_HOST + "/hls_variant/" + id + "/index.m3u8").replace("/", "\\/");
        // The page holds only the few player-response fields built here, not a full watch page;
        // backslash, quote and "<" in the title are escaped so the name stays inside the JSON
        // string and the script tag.
        String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body>\n"
                + "<script>var ytInitialPlayerResponse = {\"playabilityStatus\":{\"status\":\"OK\"},"
                + "\"streamingData\":{\"expiresInSeconds\":\"21540\",\"hlsManifestUrl\":\"" + manifest + "\"},"
                + "\"videoDetails\":{\"videoId\":\"" + id + "\",\"title\":\"" + title + "\",\"isLive\":true}};</script>\n"
                + "</body></html>\n";
        return text("text/html; charset=utf-8", html);
    }

    static StandInServer.Reply master(String method, String path, Map<String, String> query, byte[] body,
                                      Map<String, String> headers, StandInServer server) throws IOException {
        String[] parts = path.substring("/hls_variant/".length()).split("/");
        if (parts.length != 2 || !parts[1].equals("index.m3u8")) return StandInServer.Reply.notFound();
        ChannelData data = ChannelData.load(server);
        ChannelData.Channel channel = data.byPage(parts[0]);
        if (channel == null || channel.variants == null || channel.variants.isEmpty()) return StandInServer.Reply.notFound();
        StringBuilder sb = new StringBuilder("#EXTM3U\n#EXT-X-INDEPENDENT-SEGMENTS\n");
        for (String res : channel.variants) {
            String[] wh = res.split("x");
            long bandwidth;
            try {
                bandwidth = Long.parseLong(wh[0]) * Long.parseLong(wh[1]) * 3L; // about 3 bits per pixel and second
            } catch (RuntimeException e) {
                return bad("variant must be WxH: " + res);
            }
            // Each variant advertises a RESOLUTION but only the audio codec mp4a.40.2, and every
            // variant leads to the same playlist of the channel key, so no real video renditions
            // exist here.
            sb.append("#EXT-X-STREAM-INF:BANDWIDTH=").append(bandwidth).append(",RESOLUTION=").append(res)
                    .append(",FRAME-RATE=30.000,CODECS=\"mp4a.40.2\"\n")
                    .append(server.baseUrl()).append("/live/").append(channel.key).append("/index.m3u8?variant=").append(res).append('\n');
        }
        return text("application/vnd.apple.mpegurl", sb.toString());
    }

    static StandInServer.Reply image(String method, String path, Map<String, String> query, byte[] body,
                                     Map<String, String> headers, StandInServer server) {
        String[] parts = path.substring("/img/".length()).split("/");
        if (parts.length != 2 || !parts[1].endsWith(".png") || parts[1].length() <= 4) return StandInServer.Reply.notFound();
        String name = parts[1].substring(0, parts[1].length() - 4);
        int w = 128;
        int h = 128;
        if (parts[0].equals("icon")) {
            w = 96;
            h = 96;
        } else if (parts[0].equals("banner")) {
            w = 640;
            h = 360;
        }
        return new StandInServer.Reply(200, "image/png", png(w, h, name));
    }

    /** An RGB PNG: background colour from the name's hash, a lighter band across the middle third. */
    static byte[] png(int w, int h, String name) {
        // Colours come only from String.hashCode of the name, each channel between 64 and 191, and
        // the middle band averages it with 255, for example r=64 gives 159; no real artwork is
        // ever fetched.
        int hash = name.hashCode();
        int r = 64 + (hash & 0x7F);
        int g = 64 + ((hash >> 8) & 0x7F);
        int b = 64 + ((hash >> 16) & 0x7F);
        byte[] raw = new byte[h * (1 + w * 3)];
        int p = 0;
        for (int y = 0; y < h; y++) {
            raw[p++] = 0; // filter: none
            boolean band = y >= h / 3 && y < 2 * h / 3;
            for (int x = 0; x < w; x++) {
                raw[p++] = (byte) (band ? (r + 255) / 2 : r);
                raw[p++] = (byte) (band ? (g + 255) / 2 : g);
                raw[p++] = (byte) (band ? (b + 255) / 2 : b);
            }
        }
        Deflater deflater = new Deflater();
        deflater.setInput(raw);
        deflater.finish();
        ByteArrayOutputStream idat = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        while (!deflater.finished()) idat.write(buf, 0, deflater.deflate(buf));
        deflater.end();

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n'}, 0, 8);
        ByteArrayOutputStream ihdr = new ByteArrayOutputStream();
        writeInt(ihdr, w);
        writeInt(ihdr, h);
        ihdr.write(8);  // bit depth
        ihdr.write(2);  // colour type RGB
        ihdr.write(0);
        ihdr.write(0);
        ihdr.write(0);
        chunk(out, "IHDR", ihdr.toByteArray());
        chunk(out, "IDAT", idat.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) {
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        writeInt(out, data.length);
        out.write(t, 0, 4);
        out.write(data, 0, data.length);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        writeInt(out, (int) crc.getValue());
    }

    private static void writeInt(ByteArrayOutputStream out, int v) {
        out.write(v >>> 24);
        out.write((v >>> 16) & 0xFF);
        out.write((v >>> 8) & 0xFF);
        out.write(v & 0xFF);
    }
}
