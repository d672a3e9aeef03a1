package platform;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.util.Map;

import platform.PlatformServer.Reply;
import platform.PlatformServer.Request;

/**
 * The server stand-in's moderation paths: reports of a message or a member (stored in "reports"),
 * blocking and unblocking a member (each user's blocks stored in "blocks"), and the user's list of
 * blocked members. ChatRoutes marks a blocked author's messages with isBlocked. Its seed,
 * platform/seed_moderation.json, adds a member of the club (Kiran, also in the chat's members, whom a seeded message mentions), who reaches the chat from the home screen,
 * and a login for the chat's admin member (c1), whose role "creator" gets a member's profile sheet on a message header's tap.
 */
final class ModerationRoutes {

    static void register(PlatformServer s) {
        try (InputStream in = ModerationRoutes.class.getResourceAsStream("/platform/seed_moderation.json")) {
            JsonObject seed = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
            for (Map.Entry<String, JsonElement> t : seed.entrySet()) s.table(t.getKey()).addAll(t.getValue().getAsJsonArray());
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        s.route("POST", "community/messages/{id}/report", true, r ->
                s.find("messages", "id", r.var("id")) == null ? Reply.error(404, "No such message") : report(s, r, "message"));
        s.route("POST", "community/members/{id}/report", true, r ->
                isMember(s, r.var("id")) ? report(s, r, "member") : Reply.error(404, "No such member"));
        s.route("POST", "community/members/{id}/block", true, r -> {
            if (!isMember(s, r.var("id"))) return Reply.error(404, "No such member");
            if (r.var("id").equals(me(r))) return Reply.error(400, "You can't block yourself");
            if (block(s, r.user, r.var("id")) == null) s.table("blocks").add(entry(me(r), r.var("id")));
            return done("blocked", true);
        });
        s.route("POST", "community/members/{id}/unblock", true, r -> {
            JsonObject block = block(s, r.user, r.var("id"));
            if (block == null) return Reply.error(404, "This member is not blocked");
            s.table("blocks").remove(block);
            return done("blocked", false);
        });
        s.route("GET", "community/members/blocked", true, r -> {
            JsonArray users = new JsonArray();
            for (JsonElement e : s.table("blocks")) {
                JsonObject b = e.getAsJsonObject();
                if (b.get("by").getAsString().equals(me(r))) users.add(ChatRoutes.member(s, b.get("userId").getAsString()));
            }
            JsonObject page = PlatformServer.page(users, r);
            JsonObject body = new JsonObject();
            body.add("users", page.get("data"));
            body.add("total", page.get("total"));
            return Reply.json(body);
        });
    }

    /** The user's block of the member, or null. */
    static JsonObject block(PlatformServer s, JsonObject user, String userId) {
        for (JsonElement e : s.table("blocks")) {
            JsonObject b = e.getAsJsonObject();
            if (b.get("by").getAsString().equals(user.get("id").getAsString()) && b.get("userId").getAsString().equals(userId)) return b;
        }
        return null;
    }

    private static Reply report(PlatformServer s, Request r, String kind) {
        if (r.param("text").trim().isEmpty()) return Reply.error(400, "A report needs a text");
        JsonObject report = new JsonObject();
        report.addProperty("by", me(r));
        report.addProperty("kind", kind);
        report.addProperty("targetId", r.var("id"));
        report.addProperty("text", r.param("text"));
        report.addProperty("createdAt", Instant.now().toString());
        s.table("reports").add(report);
        return done("reported", true);
    }

    private static boolean isMember(PlatformServer s, String userId) {
        return s.find("members", "userId", userId) != null || s.find("users", "id", userId) != null;
    }

    private static JsonObject entry(String by, String userId) {
        JsonObject o = new JsonObject();
        o.addProperty("by", by);
        o.addProperty("userId", userId);
        return o;
    }

    private static Reply done(String field, boolean value) {
        JsonObject o = new JsonObject();
        o.addProperty(field, value);
        return Reply.json(o);
    }

    private static String me(Request r) { return r.user.get("id").getAsString(); }

    private ModerationRoutes() {}
}
