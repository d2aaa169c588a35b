/*
 * Stand-in for the operator's servers (API host, data host, VOD host, app-update, notice, speech-data,
 * translation and IP-lookup hosts). It is no part of the app: the tests and the program's start run it on
 * 127.0.0.1 with a free port and set the system property "sotv.server" to its base URL; the app's
 * HostUtil.mapHost sends every host the code names to that URL while the property is set.
 * Every reply is computed from the request and the data files in stubs/data.
 */
package standin;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

public class StandInServer {
    public static final String PROPERTY = "sotv.server";

    /** One reply: status, content type and body. */
    public static class Reply {
        public final int status;
        public final String type;
        public final byte[] body;

        public Reply(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }

        public static Reply json(String json) {
            return new Reply(200, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
        }

        public static Reply notFound() {
            return new Reply(404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
        }
    }

    /** A handler for one API method id ("1-1-2", ...): gets the whole request JSON. */
    public interface ApiHandler {
        Reply handle(JsonObject request, StandInServer server) throws IOException;
    }

    /** A handler for GET/POST requests whose path starts with a prefix. */
    public interface PathHandler {
        Reply handle(String method, String path, Map<String, String> query, byte[] body, Map<String, String> headers,
                     StandInServer server) throws IOException;
    }

    private static StandInServer instance;

    private final HttpServer http;
    private final Map<String, ApiHandler> apiHandlers = new ConcurrentHashMap<>();
    private final Map<String, PathHandler> pathHandlers = new LinkedHashMap<>();
    /** API paths that answer as if the host were down (for failover tests): prefix -> true. */
    private final Map<String, Boolean> downPaths = new ConcurrentHashMap<>();
    private final File dataDir;

    private StandInServer(File dataDir) throws IOException {
        this.dataDir = dataDir;
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.setExecutor(Executors.newCachedThreadPool());
        http.createContext("/", this::serve);
        Routes.install(this);
        http.start();
    }

    /** Starts the one server (once per JVM) and points the app's hosts at it. */
    public static synchronized StandInServer start() throws IOException {
        if (instance == null) {
            instance = new StandInServer(findDataDir());
        }
        System.setProperty(PROPERTY, instance.baseUrl());
        return instance;
    }

    private static File findDataDir() {
        File dir = new File("stubs/data");
        return dir.isDirectory() ? dir.getAbsoluteFile() : new File(System.getProperty("user.dir"), "stubs/data");
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public File dataFile(String name) {
        return new File(dataDir, name);
    }

    public String readData(String name) throws IOException {
        return new String(Files.readAllBytes(dataFile(name).toPath()), StandardCharsets.UTF_8);
    }

    public void api(String methodId, ApiHandler handler) {
        apiHandlers.put(methodId, handler);
    }

    public synchronized void path(String prefix, PathHandler handler) {
        pathHandlers.put(prefix, handler);
    }

    /** Makes requests under the prefix ("/path" or "//host/path") fail with 503 (down = true) or answer again (down = false). */
    public void setDown(String prefix, boolean down) {
        if (down) downPaths.put(prefix, true); else downPaths.remove(prefix);
    }

    private void serve(HttpExchange ex) throws IOException {
        Reply reply;
        try {
            String path = ex.getRequestURI().getPath();
            byte[] body = readAll(ex.getRequestBody());
            Map<String, String> query = parseQuery(ex.getRequestURI().getRawQuery());
            Map<String, String> headers = new LinkedHashMap<>();
            ex.getRequestHeaders().forEach((k, v) -> headers.put(k.toLowerCase(), v.isEmpty() ? "" : v.get(0)));
            reply = route(ex.getRequestMethod(), path, query, body, headers);
        } catch (Exception e) {
            reply = new Reply(500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
        ex.getResponseHeaders().set("Content-Type", reply.type);
        ex.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(reply.body);
        }
    }

    private Reply route(String method, String path, Map<String, String> query, byte[] body,
                        Map<String, String> headers) throws IOException {
        String host = "";
        if (path.startsWith("/_host/")) { // the host the app named (HostUtil.mapHost)
            int end = path.indexOf('/', "/_host/".length());
            host = end < 0 ? path.substring("/_host/".length()) : path.substring("/_host/".length(), end);
            path = end < 0 ? "/" : path.substring(end);
        }
        for (String prefix : downPaths.keySet()) {
            if (path.startsWith(prefix) || ("//" + host + path).startsWith(prefix)) {
                return new Reply(503, "text/plain", new byte[0]);
            }
        }
        PathHandler best = null;
        String bestPrefix = "";
        synchronized (this) {
            for (Map.Entry<String, PathHandler> e : pathHandlers.entrySet()) {
                if (path.startsWith(e.getKey()) && e.getKey().length() > bestPrefix.length()) {
                    best = e.getValue();
                    bestPrefix = e.getKey();
                }
            }
        }
        if (best != null) return best.handle(method, path, query, body, headers, this);
        if ("POST".equals(method) && body.length > 0 && body[0] == '{') {
            JsonObject request = JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject();
            ApiHandler handler = request.has("method") ? apiHandlers.get(request.get("method").getAsString()) : null;
            if (handler != null) return handler.handle(request, this);
        }
        File file = new File(dataDir, "files" + path);
        if (file.isFile() && file.getCanonicalPath().startsWith(dataDir.getCanonicalPath())) {
            return new Reply(200, "application/octet-stream", Files.readAllBytes(file.toPath()));
        }
        return Reply.notFound();
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
        return out.toByteArray();
    }

    static Map<String, String> parseQuery(String raw) {
        Map<String, String> map = new LinkedHashMap<>();
        if (raw == null) return map;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            map.put(java.net.URLDecoder.decode(k, StandardCharsets.UTF_8), java.net.URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
        return map;
    }
}
