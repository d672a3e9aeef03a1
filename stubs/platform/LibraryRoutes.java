package platform;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import platform.PlatformServer.Reply;
import platform.PlatformServer.Request;

/**
 * The server stand-in's library paths: the user's courses (archive, unarchive, filters, expiry from
 * the end date, the course report, its certificate) and eBooks (paged, the book file, reading
 * online; tab=Recent lists those opened to read, online or offline, latest first), the downloads
 * per device of each (refused past the organisation's limit) and the upload of offline reading sessions. Its data comes from platform/seed_library.json.
 */
final class LibraryRoutes {

    static void register(PlatformServer s) throws IOException {
        seed(s);
        s.route("GET", "users/courses", true, r -> {
            JsonArray out = new JsonArray();
            for (JsonObject c : mine(s, "libraryCourses", r)) {
                boolean archived = c.has("archived") && c.get("archived").getAsBoolean();
                if (archived != Boolean.parseBoolean(r.param("archived")) || !matches(c, r)) continue;
                if (!r.param("filter1").isEmpty() && !java.util.Arrays.asList(r.param("filter1").split(",")).contains(c.get("filter1").getAsString())) continue;
                JsonObject course = c.deepCopy();
                course.addProperty("expired", LocalDate.parse(c.get("expiresAt").getAsString()).isBefore(LocalDate.now()));
                out.add(course);
            }
            JsonObject body = PlatformServer.page(out, r);
            body.add("filters", s.table("courseFilters"));
            body.add("downloadedCourses", downloads(s, "courseDownloads", r));
            return Reply.json(body);
        });
        s.route("POST", "users/courses/{id}/archive", true, r -> setArchived(s, r, true));
        s.route("POST", "users/courses/{id}/unarchive", true, r -> setArchived(s, r, false));
        s.route("GET", "courses/{id}/report/get", true, r -> {
            JsonObject c = owned(s, "libraryCourses", r);
            if (c == null) return Reply.error(404, "No such course");
            JsonObject report = new JsonObject();
            report.add("courseId", c.get("_id"));
            report.addProperty("progress", c.has("progress") ? c.get("progress").getAsInt() : 0);
            return Reply.json(report);
        });
        s.route("GET", "courses/{id}/certificate", false, r -> {
            JsonObject user = s.userByToken(r.param("authToken"));
            if (user == null) return new Reply(401, "Auth token do not match");
            r.user = user;
            JsonObject c = owned(s, "libraryCourses", r);
            if (c == null || !c.has("certificate")) return Reply.error(404, "No certificate");
            return new Reply(200, "Certificate of completion: " + user.get("fname").getAsString() + ", "
                    + c.getAsJsonObject("galridex:resource").get("galridex:title").getAsString());
        });
        s.route("POST", "offline/courses/{id}/downloaded", true, r -> download(s, r, "courseDownloads", "courseId", "downloadsPerCourse", "downloadedCourses"));
        s.route("POST", "offline/courses/{id}/remove", true, r -> remove(s, r, "courseDownloads", "courseId", "downloadedCourses"));

        s.route("GET", "users/books", true, r -> {
            JsonArray out = new JsonArray();
            Iterable<JsonObject> books = "Recent".equals(r.param("tab")) ? recent(s, r) : mine(s, "libraryBooks", r);
            for (JsonObject b : books) if (matches(b, r)) out.add(PlatformServer.without(b, "content", "userId"));
            JsonObject body = PlatformServer.page(out, r);
            body.add("downloadedBooks", downloads(s, "bookDownloads", r));
            return Reply.json(body);
        });
        s.route("GET", "books/{id}/read", true, r -> {
            JsonObject b = owned(s, "libraryBooks", r);
            if (b == null) return Reply.error(404, "No such book");
            read(s, r, r.var("id"));
            return new Reply(200, b.get("content").getAsString());
        });
        // The book file: a PDF as it is, other books as a zip of their chapters (an .spk).
        s.route("GET", "offline/book/{id}/download", false, r -> {
            r.user = s.userByToken(r.param("authToken"));
            if (r.user == null) return new Reply(401, "Auth token do not match");
            JsonObject b = owned(s, "libraryBooks", r);
            if (b == null) return Reply.error(404, "No such book");
            byte[] text = b.get("content").getAsString().getBytes(StandardCharsets.UTF_8);
            if ("pdf".equals(b.getAsJsonObject("galridex:resource").get("galridex:type").getAsString())) return Reply.bytes(text);
            ByteArrayOutputStream zip = new ByteArrayOutputStream();
            try (ZipOutputStream out = new ZipOutputStream(zip)) {
                out.putNextEntry(new ZipEntry("chapter1.txt"));
                out.write(text);
                out.closeEntry();
            } catch (IOException e) {
                return Reply.error(500, e.toString());
            }
            return Reply.bytes(zip.toByteArray());
        });
        s.route("POST", "offline/bookId/{id}/downloaded", true, r -> download(s, r, "bookDownloads", "bookId", "downloadsPerBook", "downloadedBooks"));
        s.route("POST", "offline/bookId/{id}/remove", true, r -> remove(s, r, "bookDownloads", "bookId", "downloadedBooks"));

        s.route("POST", "users/readSession/offline/sync", true, r -> {
            JsonObject session = new JsonObject();
            session.add("userId", r.user.get("id"));
            session.addProperty("data", r.param("data"));
            s.table("readSessions").add(session);
            for (JsonElement e : JsonParser.parseString(r.param("data")).getAsJsonArray()) read(s, r, e.getAsJsonObject().get("bookId").getAsString());
            return Reply.json(session);
        });
    }

    /** The user's rows of a table. */
    private static Iterable<JsonObject> mine(PlatformServer s, String table, Request r) {
        java.util.List<JsonObject> rows = new java.util.ArrayList<>();
        for (JsonElement e : s.table(table)) {
            JsonObject o = e.getAsJsonObject();
            if (o.get("userId").getAsString().equals(r.user.get("id").getAsString())) rows.add(o);
        }
        return rows;
    }

    private static JsonObject owned(PlatformServer s, String table, Request r) {
        for (JsonObject o : mine(s, table, r)) if (o.get("_id").getAsString().equals(r.var("id"))) return o;
        return null;
    }

    /** Records that the user opened the book to read. */
    private static void read(PlatformServer s, Request r, String bookId) {
        JsonObject read = new JsonObject();
        read.add("userId", r.user.get("id"));
        read.addProperty("bookId", bookId);
        s.table("bookReads").add(read);
    }

    /** The user's books that the user has opened to read, the most recently opened first (tab=Recent). */
    private static Iterable<JsonObject> recent(PlatformServer s, Request r) {
        java.util.List<JsonObject> rows = new java.util.ArrayList<>();
        Iterable<JsonObject> books = mine(s, "libraryBooks", r);
        for (JsonObject read : mine(s, "bookReads", r)) {
            for (JsonObject b : books) {
                if (b.get("_id").equals(read.get("bookId"))) {
                    rows.remove(b);
                    rows.add(0, b);
                }
            }
        }
        return rows;
    }

    /** A search "q" matches the title, ignoring case. */
    private static boolean matches(JsonObject item, Request r) {
        String title = item.getAsJsonObject("galridex:resource").get("galridex:title").getAsString();
        return title.toLowerCase().contains(r.param("q").toLowerCase());
    }

    private static Reply setArchived(PlatformServer s, Request r, boolean archived) {
        JsonObject c = owned(s, "libraryCourses", r);
        if (c == null) return Reply.error(404, "No such course");
        c.addProperty("archived", archived);
        return Reply.json(c);
    }

    /** The user's download records of a table, e.g. [{bookId, deviceId, model}]. */
    private static JsonArray downloads(PlatformServer s, String table, Request r) {
        JsonArray out = new JsonArray();
        for (JsonObject d : mine(s, table, r)) out.add(PlatformServer.without(d, "userId"));
        return out;
    }

    /** Records the item as downloaded on the device, unless the organisation's limit of devices is reached. */
    private static Reply download(PlatformServer s, Request r, String table, String idField, String limitKey, String answer) {
        if (owned(s, table.equals("bookDownloads") ? "libraryBooks" : "libraryCourses", r) == null) return Reply.error(404, "Not in your library");
        int onDevices = 0;
        boolean here = false;
        for (JsonObject d : mine(s, table, r)) {
            if (!d.get(idField).getAsString().equals(r.var("id"))) continue;
            onDevices++;
            here |= d.get("deviceId").getAsString().equals(r.param("deviceId"));
        }
        JsonObject org = s.find("orgs", "id", r.user.get("orgId").getAsString());
        if (!here && onDevices >= Integer.parseInt(org.get(limitKey).getAsString())) return Reply.error(403, "Device limit reached");
        if (!here) {
            JsonObject d = new JsonObject();
            d.add("userId", r.user.get("id"));
            d.addProperty(idField, r.var("id"));
            d.addProperty("deviceId", r.param("deviceId"));
            d.addProperty("model", r.param("model"));
            s.table(table).add(d);
        }
        JsonObject body = new JsonObject();
        body.add(answer, downloads(s, table, r));
        return Reply.json(body);
    }

    private static Reply remove(PlatformServer s, Request r, String table, String idField, String answer) {
        JsonArray rows = s.table(table);
        for (int i = rows.size() - 1; i >= 0; i--) {
            JsonObject d = rows.get(i).getAsJsonObject();
            if (d.get("userId").getAsString().equals(r.user.get("id").getAsString()) && d.get(idField).getAsString().equals(r.var("id"))
                    && d.get("deviceId").getAsString().equals(r.param("deviceId"))) rows.remove(i);
        }
        JsonObject body = new JsonObject();
        body.add(answer, downloads(s, table, r));
        return Reply.json(body);
    }

    private static void seed(PlatformServer s) throws IOException {
        JsonObject seed;
        try (InputStream in = LibraryRoutes.class.getResourceAsStream("/platform/seed_library.json")) {
            seed = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        }
        for (String table : new String[]{"libraryCourses", "courseFilters", "courseDownloads", "libraryBooks", "bookDownloads"}) {
            s.table(table).addAll(seed.getAsJsonArray(table));
        }
        for (Map.Entry<String, JsonElement> e : seed.getAsJsonObject("users").entrySet()) {
            JsonObject row = s.find("users", "id", e.getKey());
            for (Map.Entry<String, JsonElement> f : e.getValue().getAsJsonObject().entrySet()) row.add(f.getKey(), f.getValue());
        }
    }

    private LibraryRoutes() {}
}
