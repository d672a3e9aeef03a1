package platform;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import platform.PlatformServer.Reply;
import platform.PlatformServer.Request;

/**
 * The server stand-in's account paths: the wallet's transactions, the user's affiliate links and
 * codes (paged, newest first, searchable by course title), and uploads of the profile picture and of
 * profile-field files (kept in the "uploads" table). Its data comes from platform/seed_account.json:
 * a table given as a list is appended, one given as an object of id -> fields is merged into the
 * rows of that id (e.g. the organisation's profile fields).
 */
final class AccountRoutes {

    static void register(PlatformServer s) {
        seed(s);
        s.route("GET", "users/wallet/transactions/get", true, r -> Reply.json(PlatformServer.page(mine(s, "walletTransactions", r), r)));
        s.route("POST", "users/affiliatelinks/get", true, r -> Reply.json(PlatformServer.page(mine(s, "affiliateLinks", r), r)));
        s.route("POST", "users/affiliatecodes/get", true, r -> Reply.json(PlatformServer.page(mine(s, "affiliateCodes", r), r)));
        s.route("POST", "users/{userId}/uploadpic", true, r -> {
            if (!r.user.get("id").getAsString().equals(r.var("userId"))) return new Reply(401, "Auth token do not match");
            JsonObject upload = store(s, r, "profilePic");
            if (upload == null) return Reply.error(400, "No file");
            int version = 0;
            for (JsonElement e : s.table("uploads")) if (e.getAsJsonObject().get("field").getAsString().equals("profilePic")
                    && e.getAsJsonObject().get("userId").equals(r.user.get("id"))) version++;
            r.user.addProperty("profilePicVersion", version);
            JsonObject body = new JsonObject();
            body.add("profilePicVersion", r.user.get("profilePicVersion"));
            return Reply.json(body);
        });
        // The app names the profile field here where its other paths name the user.
        s.route("POST", "users/{fieldKey}/uploadField", true, r -> {
            JsonObject upload = store(s, r, r.var("fieldKey"));
            if (upload == null) return Reply.error(400, "No file");
            JsonObject body = new JsonObject();
            body.add("fileName", upload.get("fileName"));
            return Reply.json(body);
        });
    }

    /** The signed-in user's rows of a table, matching the "queries" param, sorted by sortBy/sortDir. */
    private static JsonArray mine(PlatformServer s, String table, Request r) {
        JsonObject queries = r.param("queries").isEmpty() ? new JsonObject() : JsonParser.parseString(r.param("queries")).getAsJsonObject();
        List<JsonObject> rows = new ArrayList<>();
        for (JsonElement e : s.table(table)) {
            JsonObject o = e.getAsJsonObject();
            if (!o.get("userId").getAsString().equals(r.user.get("id").getAsString())) continue;
            boolean match = true;
            for (Map.Entry<String, JsonElement> q : queries.entrySet()) {
                String value = field(o, q.getKey());
                match &= value != null && value.toLowerCase().contains(q.getValue().getAsString().toLowerCase());
            }
            if (match) rows.add(o);
        }
        String sortBy = r.param("sortBy").isEmpty() ? "createdDate" : r.param("sortBy");
        int dir = r.param("sortDir").equals("1") ? 1 : -1;
        rows.sort((a, b) -> dir * String.valueOf(field(a, sortBy)).compareTo(String.valueOf(field(b, sortBy))));
        JsonArray out = new JsonArray();
        rows.forEach(out::add);
        return out;
    }

    /** A dotted path into the row, e.g. "galridex:resource.galridex:title". */
    private static String field(JsonObject o, String path) {
        JsonElement e = o;
        for (String part : path.split("\\.")) {
            if (e == null || !e.isJsonObject()) return null;
            e = e.getAsJsonObject().get(part);
        }
        return e == null || !e.isJsonPrimitive() ? null : e.getAsString();
    }

    /** Keeps the multipart request's file part in "uploads"; null when it carries no bytes. */
    private static JsonObject store(PlatformServer s, Request r, String field) {
        String raw = new String(r.body, StandardCharsets.ISO_8859_1);
        int name = raw.indexOf("filename=\"");
        int start = raw.indexOf("\r\n\r\n", name);
        int end = raw.lastIndexOf("\r\n--");
        if (name < 0 || start < 0 || end <= start + 4) return null;
        String fileName = raw.substring(name + 10, raw.indexOf('"', name + 10));
        JsonArray uploads = s.table("uploads");
        JsonObject upload = new JsonObject();
        upload.addProperty("userId", r.user.get("id").getAsString());
        upload.addProperty("field", field);
        upload.addProperty("fileName", (uploads.size() + 1) + "_" + fileName);
        upload.addProperty("size", end - start - 4);
        uploads.add(upload);
        return upload;
    }

    private static void seed(PlatformServer s) {
        JsonObject seed;
        try (InputStream in = AccountRoutes.class.getResourceAsStream("/platform/seed_account.json")) {
            seed = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        for (Map.Entry<String, JsonElement> t : seed.entrySet()) {
            if (t.getValue().isJsonArray()) {
                s.table(t.getKey()).addAll(t.getValue().getAsJsonArray());
            } else {
                for (Map.Entry<String, JsonElement> row : t.getValue().getAsJsonObject().entrySet()) {
                    JsonObject target = s.find(t.getKey(), "id", row.getKey());
                    for (Map.Entry<String, JsonElement> f : row.getValue().getAsJsonObject().entrySet()) target.add(f.getKey(), f.getValue());
                }
            }
        }
    }

    private AccountRoutes() {}
}
