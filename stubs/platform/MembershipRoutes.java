package platform;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import platform.PlatformServer.Reply;

/**
 * The server stand-in's membership path: the organisation's membership with its plans (one
 * subscription per billing period, each with its price, discount and whether it is on sale), from
 * the "memberships" table that platform/seed_membership.json fills.
 */
final class MembershipRoutes {

    static void register(PlatformServer s) throws IOException {
        try (InputStream in = MembershipRoutes.class.getResourceAsStream("/platform/seed_membership.json")) {
            JsonObject seed = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
            for (Map.Entry<String, JsonElement> e : seed.entrySet()) s.table(e.getKey()).addAll(e.getValue().getAsJsonArray());
        }
        s.route("GET", "organizations/{orgId}/membership", false, r -> {
            JsonObject membership = s.find("memberships", "orgId", r.var("orgId"));
            return membership == null ? Reply.error(404, "No membership for this organisation") : Reply.json(membership);
        });
    }

    private MembershipRoutes() {}
}
