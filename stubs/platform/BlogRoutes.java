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
 * The server stand-in's blog feed: the organisation's posts as an RSS document (one item per post,
 * with its category and whether it is for subscribers only), from the "blogPosts" table that
 * platform/seed_blog.json fills.
 */
final class BlogRoutes {

    static void register(PlatformServer s) throws IOException {
        try (InputStream in = BlogRoutes.class.getResourceAsStream("/platform/seed_blog.json")) {
            JsonObject seed = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
            for (Map.Entry<String, JsonElement> e : seed.entrySet()) s.table(e.getKey()).addAll(e.getValue().getAsJsonArray());
        }
        s.route("GET", "organizations/{orgId}/blog/rss", false, r -> {
            StringBuilder rss = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<rss version=\"2.0\"><channel><title>Blog</title>");
            for (JsonElement e : s.table("blogPosts")) {
                JsonObject post = e.getAsJsonObject();
                if (!post.get("orgId").getAsString().equals(r.var("orgId"))) continue;
                rss.append("<item>");
                tag(rss, "guid", post.get("id").getAsString());
                for (String field : new String[] {"title", "link", "description", "category", "pubDate", "locked"}) {
                    tag(rss, field, post.get(field).getAsString());
                }
                rss.append("</item>");
            }
            return new Reply(200, rss.append("</channel></rss>").toString());
        });
    }

    private static void tag(StringBuilder out, String name, String text) {
        String escaped = text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
        out.append('<').append(name).append('>').append(escaped).append("</").append(name).append('>');
    }

    private BlogRoutes() {}
}
