package platform;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.Map;

import platform.PlatformServer.Reply;
import platform.PlatformServer.Request;

/**
 * The server stand-in's core paths: log in (credentials checked against the "users" table), the
 * organisation's config, and the signed-in user's profile (read, update, verify a phone or email).
 */
final class CoreRoutes {

    static void register(PlatformServer s) {
        s.route("POST", "users/login", false, r -> {
            String id = r.param("email").isEmpty() ? r.param("phone") : r.param("email");
            JsonObject user = id.isEmpty() ? null : s.find("users", "email", id);
            if (user == null && !id.isEmpty()) user = s.find("users", "phone", id);
            if (user == null || !user.get("password").getAsString().equals(r.param("password"))) {
                return Reply.error(401, "Wrong email or password");
            }
            JsonObject body = new JsonObject();
            body.addProperty("authToken", s.issueToken(user));
            body.add("user", PlatformServer.without(user, "password"));
            body.add("org", s.find("orgs", "id", user.get("orgId").getAsString()));
            return Reply.json(body);
        });
        s.route("GET", "organizations/{orgId}/config", false, r -> {
            JsonObject org = s.find("orgs", "id", r.var("orgId"));
            return org == null ? Reply.error(404, "No such organisation") : Reply.json(org);
        });
        s.route("GET", "users/{userId}/profile", true, r -> own(r, () -> r.user));
        s.route("POST", "users/{userId}/profile", true, r -> own(r, () -> {
            JsonObject data = JsonParser.parseString(r.param("userData")).getAsJsonObject();
            for (Map.Entry<String, com.google.gson.JsonElement> e : data.entrySet()) {
                if (!e.getKey().equals("id") && !e.getKey().equals("password")) r.user.add(e.getKey(), e.getValue());
            }
            return r.user;
        }));
        s.route("POST", "users/{userId}/verify", true, r -> r.param("value").trim().isEmpty()
                ? Reply.error(400, "A blank " + r.param("type") + " can't be verified") : own(r, () -> {
            String type = r.param("type");
            r.user.addProperty(type, r.param("value"));
            r.user.addProperty(type + "Verified", true);
            return r.user;
        }));
    }

    private interface Change {
        JsonObject apply();
    }

    /** Only the signed-in user's own profile: answers it (without the password) after the change. */
    private static Reply own(Request r, Change change) {
        if (!r.user.get("id").getAsString().equals(r.var("userId"))) return new Reply(401, "Auth token do not match");
        return Reply.json(PlatformServer.without(change.apply(), "password"));
    }

    private CoreRoutes() {}
}
