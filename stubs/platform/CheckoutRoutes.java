package platform;

import com.google.gson.JsonArray;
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
 * The server stand-in's checkout paths: applicable promo codes and redeeming one (checked against
 * the "promoCodes" table), the user's wallet credits that apply to an amount (the balance of their
 * wallet transactions, as the account shows it), orders recorded from the pretransaction (the amount
 * checked against the items, promo code and credits), and the payment's result. Its data comes from
 * platform/seed_checkout.json.
 */
final class CheckoutRoutes {

    static void register(PlatformServer s) throws IOException {
        seed(s);
        s.route("GET", "promocodes/applicable/get", true, r -> {
            JsonArray out = new JsonArray();
            for (JsonElement p : s.table("promoCodes")) {
                if (num(r.param("amount")) >= num(p.getAsJsonObject(), "minAmount")) out.add(p);
            }
            return Reply.json(out);
        });
        s.route("POST", "promocodes/{code}/redeem", true, r -> {
            JsonObject promo = s.find("promoCodes", "code", r.var("code"));
            double amount = num(r.param("amount"));
            JsonObject out = new JsonObject();
            if (promo == null || amount < num(promo, "minAmount")) {
                out.addProperty("valid", false);
                out.addProperty("error", "This promo code is not valid");
                return Reply.json(out);
            }
            double discount = discount(promo, amount);
            out.addProperty("valid", true);
            out.add("id", promo.get("id"));
            out.add("code", promo.get("code"));
            out.addProperty("discount", discount);
            out.addProperty("total", amount - discount);
            return Reply.json(out);
        });
        s.route("GET", "transactions/credits/applicable/get", true, r -> {
            double value = creditValue(s, r.user);
            long usable = Math.min(credits(s, r.user),
                    (long) Math.floor(num(r.param("amount")) / value));
            JsonObject out = new JsonObject();
            out.addProperty("creditsApplicable", usable);
            out.addProperty("creditsValue", usable * value);
            out.addProperty("monetaryValue", value);
            return Reply.json(out);
        });
        s.route("POST", "pretransactions", true, r -> {
            JsonObject tx = JsonParser.parseString(r.param("transaction")).getAsJsonObject();
            if (s.find("orders", "ORDERID", tx.get("ORDERID").getAsString()) != null) return new Reply(409, "conflict");
            double total = 0;
            for (JsonElement item : tx.getAsJsonArray("items")) total += num(item.getAsJsonObject(), "price");
            if (tx.has("promocode")) {
                JsonObject promo = s.find("promoCodes", "code", tx.get("promocode").getAsString());
                if (promo == null) return new Reply(406, "This promo code is not valid");
                total -= discount(promo, total);
            }
            long creditsUsed = tx.has("creditsUsed") ? tx.get("creditsUsed").getAsLong() : 0;
            if (creditsUsed > credits(s, r.user)) {
                return new Reply(406, "Not enough credits");
            }
            double expected = Math.max(0, total - creditsUsed * creditValue(s, r.user));
            if (Math.abs(expected - tx.get("TXNAMOUNT").getAsDouble()) > 0.01) {
                return new Reply(406, "The amount does not match the order");
            }
            tx.addProperty("status", "initiated");
            s.table("orders").add(tx);
            JsonObject out = new JsonObject();
            out.addProperty("response", true);
            out.add("orderId", tx.get("ORDERID"));
            return Reply.json(out);
        });
        s.route("POST", "posttransactions", true, r -> {
            JsonObject result = JsonParser.parseString(r.param("transaction")).getAsJsonObject();
            JsonObject order = s.find("orders", "ORDERID", result.get("ORDERID").getAsString());
            if (order == null) return Reply.error(404, "No such order");
            order.add("status", result.get("STATUS"));
            return Reply.json(order);
        });
    }

    /** Adds the checkout tables, and the checkout settings onto the seed's orgs. */
    private static void seed(PlatformServer s) throws IOException {
        JsonObject seed;
        try (InputStream in = CheckoutRoutes.class.getResourceAsStream("/platform/seed_checkout.json")) {
            seed = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        }
        s.table("promoCodes").addAll(seed.getAsJsonArray("promoCodes"));
        for (Map.Entry<String, JsonElement> e : seed.getAsJsonObject("orgs").entrySet()) {
            JsonObject row = s.find("orgs", "id", e.getKey());
            for (Map.Entry<String, JsonElement> f : e.getValue().getAsJsonObject().entrySet()) row.add(f.getKey(), f.getValue());
        }
    }

    /** A code's discount on an amount: a percentage or a flat amount, never more than the amount. */
    private static double discount(JsonObject promo, double amount) {
        double value = num(promo, "discountValue");
        double d = "percent".equals(promo.get("discountType").getAsString()) ? amount * value / 100 : value;
        return Math.min(d, amount);
    }

    /** The user's wallet balance: the newest of their wallet transactions (AccountRoutes) holds it; 0 without any. */
    private static long credits(PlatformServer s, JsonObject user) {
        JsonObject newest = null;
        for (JsonElement e : s.table("walletTransactions")) {
            JsonObject t = e.getAsJsonObject();
            if (t.get("userId").equals(user.get("id"))
                    && (newest == null || t.get("createdDate").getAsString().compareTo(newest.get("createdDate").getAsString()) > 0)) newest = t;
        }
        return newest == null ? 0 : newest.get("balance").getAsLong();
    }

    /** What one credit is worth: the user's org's walletSettings.creditValue (1 when unset). */
    private static double creditValue(PlatformServer s, JsonObject user) {
        JsonObject wallet = s.find("orgs", "id", user.get("orgId").getAsString()).getAsJsonObject("walletSettings");
        return wallet != null && wallet.has("creditValue") ? wallet.get("creditValue").getAsDouble() : 1;
    }

    private static double num(JsonObject o, String key) {
        return o.has(key) ? num(o.get(key).getAsString()) : 0;
    }

    private static double num(String s) {
        try {
            return Double.parseDouble(s);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private CheckoutRoutes() {}
}
