package platform;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Stands in for the learning platform's server (its REST API), which can't be had here. It runs on
 * the JDK's own HTTP server at 127.0.0.1 and keeps its data in memory: the JSON seed file
 * platform/seed.json (tables of objects, e.g. "users", "orgs") plus what the app posts. Lists page
 * by the limit and skip params. Each area of the app adds its paths in a routes class of its own
 * (CoreRoutes for login, profile and org config) registered in start().
 *
 * The app reaches it by pointing ei.AppConstants.BASE_URL at url().
 */
public final class PlatformServer {

    /** One request: its path variables, params (query and JSON or form body) and signed-in user. */
    public static final class Request {
        public final String method;
        public final Map<String, String> vars = new HashMap<>();
        public final Map<String, String> params = new HashMap<>();
        public JsonObject user;
        /** The request's body as sent (e.g. a multipart upload). */
        public byte[] body = new byte[0];

        Request(String method) { this.method = method; }

        public String var(String name) { return vars.get(name); }

        public String param(String name) { return params.getOrDefault(name, ""); }
    }

    /** What a route answers: a status and a body (JSON, or the platform's plain-text errors). */
    public static final class Reply {
        final int status;
        final String body;
        final byte[] raw;

        public Reply(int status, String body) {
            this.status = status;
            this.body = body;
            this.raw = null;
        }

        private Reply(byte[] raw) {
            this.status = 200;
            this.body = "";
            this.raw = raw;
        }

        /** A file's bytes, e.g. a downloaded book. */
        public static Reply bytes(byte[] data) { return new Reply(data); }

        public static Reply json(JsonElement body) { return new Reply(200, body.toString()); }

        public static Reply error(int status, String message) {
            JsonObject e = new JsonObject();
            e.addProperty("error", message);
            return new Reply(status, e.toString());
        }
    }

    public interface Handler {
        Reply handle(Request r);
    }

    private static final class Route {
        final String method;
        final String[] parts;
        final boolean auth;
        final Handler handler;

        Route(String method, String pattern, boolean auth, Handler handler) {
            this.method = method;
            this.parts = split(pattern);
            this.auth = auth;
            this.handler = handler;
        }
    }

    private final HttpServer http;
    private final JsonObject data;
    private final List<Route> routes = new ArrayList<>();
    private final Map<String, String> tokens = new HashMap<>();

    private PlatformServer(HttpServer http, JsonObject data) {
        this.http = http;
        this.data = data;
    }

    /** Starts the server on 127.0.0.1 at port (0 picks a free one) with fresh seed data. */
    public static PlatformServer start(int port) throws IOException {
        JsonObject seed;
        try (InputStream in = PlatformServer.class.getResourceAsStream("/platform/seed.json")) {
            seed = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        }
        PlatformServer s = new PlatformServer(HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0), seed);
        CoreRoutes.register(s);
        CheckoutRoutes.register(s);
        AccountRoutes.register(s);
        StoreRoutes.register(s);
        MembershipRoutes.register(s);
        ChatRoutes.register(s);
        LibraryRoutes.register(s);
        LiveChatRoutes.register(s);
        ModerationRoutes.register(s);
        ExtrasRoutes.register(s);
        WatchingRoutes.register(s);
        BlogRoutes.register(s);
        s.http.createContext("/", s::serve);
        s.http.start();
        return s;
    }

    public String url() { return "http://127.0.0.1:" + http.getAddress().getPort() + "/"; }

    public void stop() { http.stop(0); }

    /** Adds a path; pattern segments like {id} become Request.var("id"). With auth, a valid authToken is needed. */
    public void route(String method, String pattern, boolean auth, Handler handler) {
        routes.add(new Route(method, pattern, auth, handler));
    }

    // ── The data ───────────────────────────────────────────────────────────────

    public synchronized JsonArray table(String name) {
        if (!data.has(name)) data.add(name, new JsonArray());
        return data.getAsJsonArray(name);
    }

    public synchronized JsonObject find(String table, String field, String value) {
        for (JsonElement e : table(table)) {
            JsonObject o = e.getAsJsonObject();
            if (o.has(field) && o.get(field).getAsString().equalsIgnoreCase(value)) return o;
        }
        return null;
    }

    /** The user a session token belongs to, or null (for files fetched with the token in the query). */
    public synchronized JsonObject userByToken(String token) {
        String id = tokens.get(token);
        return id == null ? null : find("users", "id", id);
    }

    /** A new session token for the user. */
    public synchronized String issueToken(JsonObject user) {
        String token = UUID.randomUUID().toString();
        tokens.put(token, user.get("id").getAsString());
        return token;
    }

    /** {"data": the page of items that limit and skip pick, "total": all of them}. */
    public static JsonObject page(JsonArray items, Request r) {
        int skip = r.params.containsKey("skip") ? Integer.parseInt(r.param("skip")) : 0;
        int limit = r.params.containsKey("limit") ? Integer.parseInt(r.param("limit")) : items.size();
        JsonArray page = new JsonArray();
        for (int i = skip; i < Math.min(items.size(), skip + limit); i++) page.add(items.get(i));
        JsonObject o = new JsonObject();
        o.add("data", page);
        o.addProperty("total", items.size());
        return o;
    }

    /** A copy of the object without the fields named, e.g. a user without "password". */
    public static JsonObject without(JsonObject o, String... fields) {
        JsonObject copy = o.deepCopy();
        for (String f : fields) copy.remove(f);
        return copy;
    }

    // ── Serving ────────────────────────────────────────────────────────────────

    private void serve(HttpExchange ex) throws IOException {
        Reply reply;
        try {
            reply = dispatch(ex);
        } catch (RuntimeException e) {
            reply = Reply.error(500, String.valueOf(e));
        }
        byte[] body = reply.raw != null ? reply.raw : reply.body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", reply.raw != null ? "application/octet-stream"
                : reply.body.startsWith("{") || reply.body.startsWith("[") ? "application/json; charset=utf-8" : "text/plain; charset=utf-8");
        ex.sendResponseHeaders(reply.status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    private synchronized Reply dispatch(HttpExchange ex) throws IOException {
        String[] path = split(ex.getRequestURI().getRawPath());
        for (Route route : routes) {
            Request r = new Request(ex.getRequestMethod());
            if (!route.method.equals(r.method) || !matches(route.parts, path, r.vars)) continue;
            readParams(ex, r);
            if (route.auth) {
                String userId = tokens.get(ex.getRequestHeaders().getFirst("authToken"));
                if (userId == null) return new Reply(401, "Auth token do not match");
                r.user = find("users", "id", userId);
            } else if (tokens.containsKey(ex.getRequestHeaders().getFirst("authToken"))) {
                r.user = find("users", "id", tokens.get(ex.getRequestHeaders().getFirst("authToken")));
            }
            return route.handler.handle(r);
        }
        return Reply.error(404, "No such path: " + ex.getRequestMethod() + " " + ex.getRequestURI().getPath());
    }

    private static boolean matches(String[] pattern, String[] path, Map<String, String> vars) {
        if (pattern.length != path.length) return false;
        for (int i = 0; i < path.length; i++) {
            if (pattern[i].startsWith("{")) vars.put(pattern[i].substring(1, pattern[i].length() - 1), decode(path[i]));
            else if (!pattern[i].equals(path[i])) return false;
        }
        return true;
    }

    private static void readParams(HttpExchange ex, Request r) throws IOException {
        form(ex.getRequestURI().getRawQuery(), r.params);
        r.body = ex.getRequestBody().readAllBytes();
        String body = new String(r.body, StandardCharsets.UTF_8).trim();
        String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        if (body.startsWith("{")) {
            for (Map.Entry<String, JsonElement> e : JsonParser.parseString(body).getAsJsonObject().entrySet()) {
                JsonElement v = e.getValue();
                r.params.put(e.getKey(), v.isJsonPrimitive() ? v.getAsString() : v.toString());
            }
        } else if (type.startsWith("application/x-www-form-urlencoded")) {
            form(body, r.params);
        }
    }

    private static void form(String text, Map<String, String> into) {
        if (text == null || text.isEmpty()) return;
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) into.put(decode(pair.substring(0, eq)), decode(pair.substring(eq + 1)));
        }
    }

    private static String decode(String s) { return URLDecoder.decode(s, StandardCharsets.UTF_8); }

    private static String[] split(String path) {
        List<String> parts = new ArrayList<>();
        for (String p : path.split("/")) if (!p.isEmpty()) parts.add(p);
        return parts.toArray(new String[0]);
    }
}
