/*
 * Before binding any path, register loads seed_store.json into the server's tables, and each path
 * then reads those tables when it is called. The sub-filter path and the category path both find a
 * category with the recursive lookup. That lookup checks each category before its subcategories
 * and then moves to the next sibling, so when two categories share a title the earlier one wins. A
 * sub-filter category that matches nothing gives an empty page, not all items. Paging goes through
 * PlatformServer.page: the sub-filter reply nests the page under sub-home, and the live-session
 * search removes its total. The course search returns nothing for a blank query and compares the
 * item type without regard to case.
 */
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
import java.util.Map;

import platform.PlatformServer.Reply;
import platform.PlatformServer.Request;

/**
 * The server stand-in's store paths: the store's items paged by type and category (sub-filters),
 * the category tree, the home sections, the course search, a package's contents, and the webinar
 * (live session) search and registration. Its data comes from platform/seed_store.json: a table
 * given as a list is appended, one given as an object of id -> fields is merged into that row (a new
 * row when there is none, e.g. the second organisation, whose store is the new home).
 * A category is named by its id or its title.
 */
final class StoreRoutes {

    static void register(PlatformServer s) {
        seed(s);
        s.route("GET", "bs/organizations/{org}/subFilters/v3", false, r -> {
            JsonObject query = JsonParser.parseString(r.param("queryData").isEmpty() ? "{}" : r.param("queryData")).getAsJsonObject();
            JsonObject category = query.has("category") ? category(s.table("storeCategories"), query.get("category").getAsString()) : null;
            if (query.has("category") && category == null) return Reply.json(subHome(new JsonArray(), r));
            JsonArray items = new JsonArray();
            for (JsonElement e : s.table("storeItems")) {
                JsonObject item = e.getAsJsonObject();
                boolean typeMatches = r.param("type").isEmpty() || item.get("type").getAsString().equalsIgnoreCase(r.param("type"));
                if (typeMatches && (category == null || item.getAsJsonArray("categories").contains(category.get("id")))) items.add(item);
            }
            return Reply.json(subHome(items, r));
        });
        s.route("GET", "bs/organizations/{org}/categories", false, r -> {
            if (r.param("parent").isEmpty()) return Reply.json(s.table("storeCategories"));
            JsonObject parent = category(s.table("storeCategories"), r.param("parent"));
            return Reply.json(parent == null || !parent.has("subCategories") ? new JsonArray() : parent.getAsJsonArray("subCategories"));
        });
        s.route("GET", "bs/organizations/{org}/home", false, r -> Reply.json(s.table("storeHome")));
        s.route("GET", "store/search", false, r -> {
            JsonArray found = new JsonArray();
            String q = r.param("query").trim().toLowerCase();
            for (JsonElement e : s.table("storeItems")) {
                JsonObject item = e.getAsJsonObject();
                if (q.isEmpty() || !item.get("type").getAsString().equalsIgnoreCase(r.param("itemType"))) continue;
                if (!item.get("title").getAsString().toLowerCase().contains(q)) continue;
                JsonObject hit = new JsonObject();
                hit.add("id", item.get("_id"));
                hit.add("title", item.get("title"));
                found.add(hit);
            }
            return Reply.json(found);
        });
        s.route("GET", "store/items/{id}", false, r -> {
            JsonObject item = s.find("storeItems", "_id", r.var("id"));
            return item == null ? Reply.error(404, "No such item") : Reply.json(item);
        });
        s.route("GET", "packages/{id}/{part}", false, r -> {
            JsonObject pkg = s.find("storePackages", "id", r.var("id"));
            if (pkg == null || !pkg.has(r.var("part"))) return Reply.error(404, "No such package");
            JsonObject body = new JsonObject();
            body.add("data", pkg.get(r.var("part")));
            return Reply.json(body);
        });
        s.route("POST", "liveSessions/search", false, r -> {
            String q = r.param("query").trim().toLowerCase();
            JsonArray found = new JsonArray();
            for (JsonElement e : s.table("liveSessions")) {
                JsonObject session = e.getAsJsonObject();
                if (session.get("title").getAsString().toLowerCase().contains(q)) found.add(withRegistration(s, session, r));
            }
            JsonObject body = PlatformServer.page(found, r);
            body.remove("total");
            return Reply.json(body);
        });
        s.route("POST", "liveSessions/{id}/register", true, r -> {
            if (s.find("liveSessions", "id", r.var("id")) == null) return Reply.error(404, "No such live session");
            JsonObject registration = new JsonObject();
            registration.addProperty("sessionId", r.var("id"));
            registration.addProperty("userId", r.user.get("id").getAsString());
            s.table("liveSessionRegistrations").add(registration);
            return Reply.json(registration);
        });
    }

    /** {"sub-home": {"data": the page, "total": all matching}}. */
    private static JsonObject subHome(JsonArray items, Request r) {
        JsonObject body = new JsonObject();
        body.add("sub-home", PlatformServer.page(items, r));
        return body;
    }

    /** The category (at any level) whose id or title is name, or null. */
    private static JsonObject category(JsonArray tree, String name) {
        for (JsonElement e : tree) {
            JsonObject c = e.getAsJsonObject();
            if (c.get("id").getAsString().equals(name) || c.get("title").getAsString().equalsIgnoreCase(name)) return c;
            JsonObject sub = c.has("subCategories") ? category(c.getAsJsonArray("subCategories"), name) : null;
            if (sub != null) return sub;
        }
        return null;
    }

    /** A copy of the session saying whether the caller (by its authToken, if any) registered for it. */
    private static JsonObject withRegistration(PlatformServer s, JsonObject session, Request r) {
        JsonObject copy = session.deepCopy();
        boolean registered = false;
        for (JsonElement e : s.table("liveSessionRegistrations")) {
            JsonObject reg = e.getAsJsonObject();
            registered |= r.user != null && reg.get("sessionId").equals(session.get("id")) && reg.get("userId").equals(r.user.get("id"));
        }
        copy.addProperty("isRegistered", registered);
        return copy;
    }

    private static void seed(PlatformServer s) {
        JsonObject seed;
        try (InputStream in = StoreRoutes.class.getResourceAsStream("/platform/seed_store.json")) {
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
                    if (target == null) {
                        target = new JsonObject();
                        target.addProperty("id", row.getKey());
                        s.table(t.getKey()).add(target);
                    }
                    for (Map.Entry<String, JsonElement> f : row.getValue().getAsJsonObject().entrySet()) target.add(f.getKey(), f.getValue());
                }
            }
        }
    }

    private StoreRoutes() {}
}
