/*
 * Part of the stand-in operator server (see StandInServer): the app-update and notice hosts, computed from
 * stubs/data/updates.json and stubs/data/notices.json.
 *
 * GET /sotv.json   (https://app-host.example/sotv.json, read by parse.UpdateChecker)
 *   [{"url": "<base>/apk/<file>", "version": "<int>", "package_name", "tips"}, ...]   one per entry of "apps"
 * GET /apk/<file>  the APK stubs/data/apk/<file> (a manifest-only APK made by aapt, with the listed versionCode)
 *                  for a file listed in updates.json; 404 otherwise
 * GET /list.json   (https://k.app-host.example/list.json, read by ActionDispatcher.NoticeLoadTask)
 *   [{"notice": "<text, {date} = today yyyy-MM-dd>", "ImgArray": "[{\"Img\":\"<base>/img/banner/<name>.png\"}, ...]"}]
 *   ImgArray is a string holding a JSON array, as the reader expects.
 */
package standin;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.nio.file.Files;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

final class AppRoutes {
    static final class Updates {
        List<App> apps = new ArrayList<>();
    }

    static final class App {
        String package_name;
        int version;
        String file;
        String tips;
    }

    static final class Notices {
        List<Notice> notices = new ArrayList<>();
    }

    static final class Notice {
        String notice;
        List<String> images = new ArrayList<>();
    }

    private AppRoutes() {
    }

    static void install(StandInServer server) {
        server.path("/sotv.json", AppRoutes::updateList);
        server.path("/apk/", AppRoutes::apk);
        server.path("/list.json", AppRoutes::notices);
    }

    private static Updates updates(StandInServer server) throws IOException {
        Updates u = new Gson().fromJson(server.readData("updates.json"), Updates.class);
        if (u.apps == null) u.apps = new ArrayList<>();
        return u;
    }

    static StandInServer.Reply updateList(String method, String path, Map<String, String> query, byte[] body,
                                          Map<String, String> headers, StandInServer server) throws IOException {
        if (!path.equals("/sotv.json")) return StandInServer.Reply.notFound();
        JsonArray list = new JsonArray();
        for (App app : updates(server).apps) {
            JsonObject o = new JsonObject();
            o.addProperty("url", server.baseUrl() + "/apk/" + app.file);
            o.addProperty("version", String.valueOf(app.version));
            o.addProperty("package_name", app.package_name);
            o.addProperty("tips", app.tips == null ? "" : app.tips);
            list.add(o);
        }
        return StandInServer.Reply.json(list.toString());
    }

    static StandInServer.Reply apk(String method, String path, Map<String, String> query, byte[] body,
                                   Map<String, String> headers, StandInServer server) throws IOException {
        String file = path.substring("/apk/".length());
        for (App app : updates(server).apps) {
            if (!file.equals(app.file)) continue;
            return new StandInServer.Reply(200, "application/vnd.android.package-archive",
                    Files.readAllBytes(server.dataFile("apk/" + app.file).toPath()));
        }
        return StandInServer.Reply.notFound();
    }

    static StandInServer.Reply notices(String method, String path, Map<String, String> query, byte[] body,
                                       Map<String, String> headers, StandInServer server) throws IOException {
        if (!path.equals("/list.json")) return StandInServer.Reply.notFound();
        Notices data = new Gson().fromJson(server.readData("notices.json"), Notices.class);
        JsonArray list = new JsonArray();
        String today = LocalDate.now().toString();
        for (Notice n : data.notices == null ? new ArrayList<Notice>() : data.notices) {
            JsonArray imgs = new JsonArray();
            for (String name : n.images == null ? new ArrayList<String>() : n.images) {
                JsonObject img = new JsonObject();
                img.addProperty("Img", server.baseUrl() + "/img/banner/" + name + ".png");
                imgs.add(img);
            }
            JsonObject o = new JsonObject();
            o.addProperty("notice", n.notice == null ? "" : n.notice.replace("{date}", today));
            o.addProperty("ImgArray", imgs.toString());
            list.add(o);
        }
        return StandInServer.Reply.json(list.toString());
    }
}
