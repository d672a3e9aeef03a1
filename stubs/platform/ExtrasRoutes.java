package platform;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.Instant;
import java.time.format.DateTimeParseException;
import java.util.function.Predicate;

import platform.PlatformServer.Reply;
import platform.PlatformServer.Request;

/**
 * The server stand-in's channel extras, over ChatRoutes' messages: the messages that mention the
 * user, a text search in a community's channel (both newest first; a page holds `limit` messages
 * older than `before` when that is a message's createdAt, else the newest; total counts all that
 * match), and a channel's recent files.
 */
final class ExtrasRoutes {

    static void register(PlatformServer s) {
        s.route("GET", "community/mentions", true, r -> {
            String me = r.user.get("id").getAsString();
            JsonObject member = s.find("members", "userId", me);
            if (member == null) return page(s, r, m -> false);
            String handle = "@" + member.get("username").getAsString();
            return page(s, r, m -> !me.equals(str(m, "userId")) && str(m, "content").contains(handle));
        });
        s.route("GET", "community/search", true, r -> {
            String text = r.param("text").toLowerCase();
            return page(s, r, m -> {
                JsonObject channel = s.find("channels", "id", str(m, "channelId"));
                return (r.param("channelId").isEmpty() || r.param("channelId").equals(str(m, "channelId")))
                        && (r.param("entityId").isEmpty() || r.param("entityId").equals(str(channel, "entityId")))
                        && !text.isEmpty() && str(m, "content").toLowerCase().contains(text);
            });
        });
        s.route("GET", "community/channels/{id}/files", true, r -> {
            if (s.find("channels", "id", r.var("id")) == null) return Reply.error(404, "No such channel");
            JsonArray files = new JsonArray();
            JsonArray all = s.table("messages");
            for (int i = all.size() - 1; i >= 0; i--) {
                JsonObject m = all.get(i).getAsJsonObject();
                if (r.var("id").equals(str(m, "channelId")) && m.has("assets")) files.addAll(m.getAsJsonArray("assets"));
            }
            JsonObject body = new JsonObject();
            body.add("files", files);
            return Reply.json(body);
        });
    }

    /** The matching messages, newest first, as a page after the cursor. */
    private static Reply page(PlatformServer s, Request r, Predicate<JsonObject> matches) {
        Instant before = null;
        try {
            before = Instant.parse(r.param("before"));
        } catch (DateTimeParseException notADate) {
            // the first page
        }
        int limit = r.params.containsKey("limit") ? Integer.parseInt(r.param("limit")) : Integer.MAX_VALUE;
        JsonArray page = new JsonArray();
        int total = 0;
        JsonArray all = s.table("messages");
        for (int i = all.size() - 1; i >= 0; i--) {
            JsonObject m = all.get(i).getAsJsonObject();
            if (!matches.test(m)) continue;
            total++;
            if (page.size() < limit && (before == null || Instant.parse(str(m, "createdAt")).isBefore(before))) {
                page.add(ChatRoutes.view(s, m, r.user));
            }
        }
        JsonObject body = new JsonObject();
        body.add("messages", page);
        body.addProperty("total", total);
        return Reply.json(body);
    }

    private static String str(JsonObject o, String field) {
        JsonElement e = o == null ? null : o.get(field);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }
}
