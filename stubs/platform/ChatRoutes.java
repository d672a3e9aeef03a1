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
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import platform.PlatformServer.Reply;
import platform.PlatformServer.Request;

/**
 * The server stand-in's community chat: channels, their members, messages (stored with their
 * author's id, newest first, paged by limit/skip, replies under their parent's id), reactions,
 * read marks and file uploads. Its seed data is platform/seed_chat.json.
 */
final class ChatRoutes {

    static void register(PlatformServer s) {
        try (InputStream in = ChatRoutes.class.getResourceAsStream("/platform/seed_chat.json")) {
            JsonObject seed = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
            for (Map.Entry<String, JsonElement> t : seed.entrySet()) s.table(t.getKey()).addAll(t.getValue().getAsJsonArray());
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        s.route("GET", "community/channels", true, r -> {
            JsonObject body = new JsonObject();
            body.add("channels", s.table("channels"));
            return Reply.json(body);
        });
        s.route("GET", "community/channels/{id}/members", true, r -> {
            JsonObject body = new JsonObject();
            body.add("members", s.table("members"));
            return Reply.json(body);
        });
        s.route("GET", "community/channels/{id}/messages", true, r -> {
            if (s.find("channels", "id", r.var("id")) == null) return Reply.error(404, "No such channel");
            JsonArray list = new JsonArray();
            JsonArray all = s.table("messages");
            for (int i = all.size() - 1; i >= 0; i--) {
                JsonObject m = all.get(i).getAsJsonObject();
                if (m.get("channelId").getAsString().equals(r.var("id")) && r.param("parentId").equals(str(m, "parentId"))) {
                    list.add(view(s, m, r.user));
                }
            }
            JsonObject page = PlatformServer.page(list, r);
            JsonObject body = new JsonObject();
            body.add("messages", page.get("data"));
            body.add("total", page.get("total"));
            return Reply.json(body);
        });
        s.route("POST", "community/channels/{id}/messages", true, r -> {
            if (s.find("channels", "id", r.var("id")) == null) return Reply.error(404, "No such channel");
            JsonArray assets = r.param("assets").isEmpty() ? new JsonArray() : JsonParser.parseString(r.param("assets")).getAsJsonArray();
            if (r.param("content").trim().isEmpty() && assets.isEmpty()) return Reply.error(400, "A message needs text or a file");
            if (!r.param("parentId").isEmpty() && s.find("messages", "id", r.param("parentId")) == null) {
                return Reply.error(404, "No such message");
            }
            JsonObject m = new JsonObject();
            m.addProperty("id", "m" + UUID.randomUUID().toString().substring(0, 8));
            m.addProperty("channelId", r.var("id"));
            m.addProperty("userId", r.user.get("id").getAsString());
            m.addProperty("content", r.param("content"));
            m.addProperty("createdAt", Instant.now().toString());
            if (!r.param("parentId").isEmpty()) m.addProperty("parentId", r.param("parentId"));
            m.add("assets", assets);
            m.add("reactions", new JsonArray());
            s.table("messages").add(m);
            return Reply.json(view(s, m, r.user));
        });
        s.route("POST", "community/messages/{id}/reactions", true, r -> react(s, r, true));
        s.route("POST", "community/messages/{id}/reactions/remove", true, r -> react(s, r, false));
        s.route("POST", "community/messages/{id}/unread", true, r -> {
            JsonObject m = s.find("messages", "id", r.var("id"));
            if (m == null) return Reply.error(404, "No such message");
            JsonArray unread = array(m, "unreadBy");
            JsonElement me = r.user.get("id");
            unread.remove(me);
            if (Boolean.parseBoolean(r.param("unread"))) unread.add(me);
            JsonObject body = new JsonObject();
            body.addProperty("unread", unread.contains(me));
            return Reply.json(body);
        });
        s.route("POST", "community/uploads", true, r -> {
            String text = new String(r.body, StandardCharsets.ISO_8859_1);
            Matcher name = Pattern.compile("filename=\"([^\"]*)\"").matcher(text);
            Matcher type = Pattern.compile("Content-Type: ([^\\r\\n]*)\\r\\n\\r\\n").matcher(text);
            if (!name.find() || !type.find()) return Reply.error(400, "No file");
            JsonObject file = new JsonObject();
            file.addProperty("id", "f" + UUID.randomUUID().toString().substring(0, 8));
            file.addProperty("title", name.group(1));
            file.addProperty("mimeType", type.group(1));
            file.addProperty("type", type.group(1).split("/")[0]);
            file.addProperty("details", (text.lastIndexOf("\r\n--") - type.end()) + " bytes");
            file.addProperty("url", "https://files.academy.example/" + file.get("id").getAsString() + "/" + name.group(1));
            s.table("uploads").add(file);
            return Reply.json(file);
        });
    }

    /** Adds the user's reaction, or takes back one they gave (refused when they gave none). */
    private static Reply react(PlatformServer s, Request r, boolean add) {
        JsonObject m = s.find("messages", "id", r.var("id"));
        if (m == null) return Reply.error(404, "No such message");
        String me = r.user.get("id").getAsString();
        JsonArray reactions = array(m, "reactions");
        JsonObject mine = null;
        for (JsonElement e : reactions) {
            JsonObject o = e.getAsJsonObject();
            if (o.get("userId").getAsString().equals(me) && o.get("type").getAsString().equals(r.param("type"))) mine = o;
        }
        if (!add && mine == null) return Reply.error(404, "You have not reacted with this");
        if (add && mine == null) {
            mine = new JsonObject();
            mine.addProperty("id", "r" + UUID.randomUUID().toString().substring(0, 8));
            mine.addProperty("emoji", r.param("emoji"));
            mine.addProperty("type", r.param("type"));
            mine.addProperty("userId", me);
            reactions.add(mine);
        } else if (!add) {
            reactions.remove(mine);
        }
        return Reply.json(reaction(s, mine, m));
    }

    /** A stored message as the app reads it: its author, channel, replies, reactions and files filled in. */
    static JsonObject view(PlatformServer s, JsonObject m, JsonObject user) {
        JsonObject v = new JsonObject();
        for (String f : new String[] {"id", "content", "createdAt", "parentId"}) if (m.has(f)) v.add(f, m.get(f));
        v.add("member", member(s, str(m, "userId")));
        JsonObject channel = s.find("channels", "id", str(m, "channelId"));
        v.add("channel", ref(channel.get("id"), channel.get("name")));
        v.add("entity", ref(channel.get("entityId"), channel.get("entityName")));
        JsonArray replyUsers = new JsonArray();
        int replies = 0;
        for (JsonElement e : s.table("messages")) {
            JsonObject reply = e.getAsJsonObject();
            if (!String.valueOf(m.get("id").getAsString()).equals(str(reply, "parentId"))) continue;
            replies++;
            JsonObject author = member(s, str(reply, "userId"));
            if (!replyUsers.contains(author)) replyUsers.add(author);
        }
        v.addProperty("replyCount", replies);
        v.add("replyUsers", replyUsers);
        JsonArray reactions = new JsonArray();
        for (JsonElement e : array(m, "reactions")) reactions.add(reaction(s, e.getAsJsonObject(), m));
        v.add("reactions", reactions);
        JsonObject embeds = new JsonObject();
        embeds.add("assets", array(m, "assets"));
        if (m.has("items")) embeds.add("items", m.get("items"));
        v.add("embeds", embeds);
        JsonObject mentioned = new JsonObject();
        for (JsonElement e : s.table("members")) {
            JsonObject member = e.getAsJsonObject();
            if (str(m, "content").contains("@" + str(member, "username"))) mentioned.add(str(member, "userId"), member);
        }
        v.add("mentionedUsers", mentioned);
        v.addProperty("isUnread", array(m, "unreadBy").contains(user.get("id")));
        v.addProperty("isBlocked", ModerationRoutes.block(s, user, str(m, "userId")) != null);
        return v;
    }

    private static JsonObject reaction(PlatformServer s, JsonObject stored, JsonObject message) {
        JsonObject o = stored.deepCopy();
        o.addProperty("messageId", message.get("id").getAsString());
        o.add("member", member(s, str(stored, "userId")));
        return o;
    }

    static JsonObject member(PlatformServer s, String userId) {
        JsonObject member = s.find("members", "userId", userId);
        if (member != null) return member;
        JsonObject user = s.find("users", "id", userId);
        member = new JsonObject();
        member.addProperty("userId", userId);
        member.addProperty("displayName", user == null ? userId : str(user, "fname"));
        return member;
    }

    private static JsonObject ref(JsonElement uid, JsonElement name) {
        JsonObject o = new JsonObject();
        o.add("uid", uid);
        o.add("name", name);
        return o;
    }

    private static JsonArray array(JsonObject o, String field) {
        if (!o.has(field)) o.add(field, new JsonArray());
        return o.getAsJsonArray(field);
    }

    private static String str(JsonObject o, String field) {
        return o.has(field) && !o.get(field).isJsonNull() ? o.get(field).getAsString() : "";
    }

    private ChatRoutes() {}
}
