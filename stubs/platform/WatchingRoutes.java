/*
 * register appends each top-level list in seed_watching.json to the table of the same name, then
 * binds the paths. The discussion and review lists both use the rows helper, which keeps the rows
 * whose itemId equals the path id, and both are paged by PlatformServer.page. A posted review is
 * added to the same reviews table that the GET path reads. A rating that is missing or not a
 * number counts as 0 and is refused with 400. The forum sorts by likes for Trending and otherwise
 * by createdAt compared as text, in both cases highest first.
 */
package platform;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import platform.PlatformServer.Reply;

/**
 * The server stand-in's paths for watching: a video item (its course, streaming qualities and
 * download sizes), an item's description, discussion and reviews (posting one needs a login and a
 * rating of 1 to 5), and an assessment's instructions and time limit (0 = untimed), found by its
 * package and title; and the organisation's public forum, the discussion of no one item (feed All
 * newest first, Mine the signed-in user's own, Trending most liked first). Data from
 * platform/seed_watching.json plus the reviews posted.
 */
final class WatchingRoutes {

    static void register(PlatformServer s) throws IOException {
        try (InputStream in = WatchingRoutes.class.getResourceAsStream("/platform/seed_watching.json")) {
            JsonObject seed = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
            for (Map.Entry<String, JsonElement> e : seed.entrySet()) s.table(e.getKey()).addAll(e.getValue().getAsJsonArray());
        }
        s.route("GET", "videos/{id}", false, r -> {
            JsonObject video = s.find("videoItems", "id", r.var("id"));
            return video == null ? Reply.error(404, "No such video") : Reply.json(video);
        });
        s.route("GET", "items/{id}/description", false, r -> {
            JsonObject video = s.find("videoItems", "id", r.var("id"));
            if (video == null) return Reply.error(404, "No such item");
            JsonObject body = new JsonObject();
            body.add("description", video.get("description"));
            return Reply.json(body);
        });
        s.route("GET", "items/{id}/discussion", false, r -> Reply.json(PlatformServer.page(rows(s, "discussions", r.var("id")), r)));
        s.route("GET", "organizations/{orgId}/forum", false, r -> {
            String feed = r.param("feed");
            List<JsonObject> posts = new ArrayList<>();
            for (JsonElement e : s.table("forumPosts")) {
                JsonObject post = e.getAsJsonObject();
                boolean mine = r.user != null && post.get("userId").getAsString().equals(r.user.get("id").getAsString());
                if (post.get("orgId").getAsString().equals(r.var("orgId")) && (mine || !feed.equals("Mine"))) posts.add(post);
            }
            Comparator<JsonObject> order = feed.equals("Trending") ? Comparator.comparingInt(p -> p.get("likes").getAsInt())
                    : Comparator.comparing(p -> p.get("createdAt").getAsString());
            posts.sort(order.reversed());
            JsonArray found = new JsonArray();
            posts.forEach(found::add);
            return Reply.json(PlatformServer.page(found, r));
        });
        s.route("GET", "items/{id}/reviews", false, r -> Reply.json(PlatformServer.page(rows(s, "reviews", r.var("id")), r)));
        s.route("POST", "items/{id}/reviews", true, r -> {
            int rating;
            try {
                rating = Integer.parseInt(r.param("rating"));
            } catch (NumberFormatException e) {
                rating = 0;
            }
            if (rating < 1 || rating > 5) return Reply.error(400, "A rating of 1 to 5 stars is needed");
            JsonObject review = new JsonObject();
            review.addProperty("itemId", r.var("id"));
            review.addProperty("userId", r.user.get("id").getAsString());
            review.addProperty("rating", rating);
            review.addProperty("review", r.param("review"));
            s.table("reviews").add(review);
            return Reply.json(review);
        });
        s.route("GET", "assessments/instructions", false, r -> {
            for (JsonElement e : s.table("assessmentInstructions")) {
                JsonObject a = e.getAsJsonObject();
                if (a.get("packageId").getAsString().equals(r.param("packageId")) && a.get("title").getAsString().equals(r.param("title"))) {
                    return Reply.json(a);
                }
            }
            return Reply.error(404, "No such assessment");
        });
    }

    /** The rows of table that belong to the item. */
    private static JsonArray rows(PlatformServer s, String table, String itemId) {
        JsonArray found = new JsonArray();
        for (JsonElement e : s.table(table)) {
            if (e.getAsJsonObject().get("itemId").getAsString().equals(itemId)) found.add(e);
        }
        return found;
    }

    private WatchingRoutes() {}
}
